/*
 * Classifies a Snort address string into an AddressKind and offers it as a list of reference names
 * and as XML elements, two conversions that subclasses override.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Address {

	private static final Logger log = Logger.getLogger("com.garlatec.snort.sconv.ipaddr");

	public AddressKind type;
	protected String value;

	public Address(String s) {
		// Classification uses the raw string, and subclasses may rewrite value afterwards, as
		// AliasAddress does when it drops the leading $.
		type = typeOf(s);
		value = s;

		if (log.isDebugEnabled()) {
			log.debug("Address:" + value + " of type " + type.toString());
		}

	}

	/**
	 * @return the type
	 */
	public AddressKind getType() {
		return type;
	}

	public static AddressKind typeOf(String s) {

		if (s.contains(",")) { 
			return AddressKind.IP_LIST;
		}

		if (s.startsWith("$")) { 
			return AddressKind.ALIAS;
		}

		if (s.startsWith("!")) { 
			return AddressKind.NEGATION;
		}

		// xxx.yyy.zzz.aaa/rr
		if (s.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}.\\d{1,3}\\/\\d{1,2}")) { 
			return AddressKind.IP_WITH_CIDR;
		}

		// xxx.yyy.zzz.aaa
		if (s.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			return AddressKind.IP;
		}

		// any
		if (s.equalsIgnoreCase("any")) {
			return AddressKind.ANY;
		}

		return AddressKind.INVALID;
	}

	/**
	 * @return The source or destination of a packet 
	 * 
	 */
	public LinkedList<String> toStrings() {
		boolean stop = SnortRuleConverter.stopFlag!=0;
		LinkedList<String> r = new LinkedList<String>();
		switch (type) {
		case ANY:
			r.add("ANY");
			if (!stop) return r;
		}

		r.add("ANY");
		return r;
	}

	/**
	 * @return The source or destination of a network 
	 * 
	 */
	public LinkedList<Element> toXmlElements(Document doc) {
		LinkedList<Element> r = new LinkedList<Element>();
		return r;
	}
}
