/*
 * Address for an a.b.c.d/n network, which must contain "/" or the constructor throws.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NetworkAddress extends Address {

	public NetworkAddress(String s) throws OptionException{
		super(s);
		if(!s.contains("/")){
			throw new OptionException("Wrong address string:"+s);
		}
		value = s;
	}

	
	@Override
	public LinkedList<Element> toXmlElements(Document doc) {
		LinkedList<Element> r = new LinkedList<Element>();
		Element el = doc.createElement("network");
		el.setAttribute("broadcast", "true");
		el.setAttribute("ipv4_network", value);
		el.setAttribute("name", "net-"+value);
		r.add(el);
		return r;
	}
	
	/**
	 * @return The source or destination of a packet 
	 * 
	 */
	@Override
	public LinkedList<String> toStrings() {
		LinkedList<String> r = new LinkedList<String>();
		r.add("net-"+value);
		return r;
	}
}
