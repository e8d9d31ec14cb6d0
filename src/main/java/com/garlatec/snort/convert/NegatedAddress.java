/*
 * Address for a "!"-prefixed string that wraps the address built from the rest of the string and
 * renders an exclusion over it.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NegatedAddress extends Address {

	private Address addr;

	public NegatedAddress(String s) throws OptionException {
		super(s);
		addr = AddressFactory.create(s.substring(1));
	}

	@Override
	public LinkedList<Element> toXmlElements(Document doc) {
		boolean stop = SnortRuleConverter.stopFlag!=0;
		LinkedList<Element> r = addr.toXmlElements(doc);

		// The expression keeps the full "!" string as its name and lists each inner reference name
		// as an ne_ref; it is added after the inner address's own elements.
		Element el = doc.createElement("expression");
		el.setAttribute("name", value);
		el.setAttribute("operator", "exclusion");
		for (String s : addr.toStrings()) {
			Element nxml = doc.createElement("expression_value");
			nxml.setAttribute("ne_ref", s);
			el.appendChild(nxml);
			if(stop) break;
		}
		r.add(el);

		return r;
	}

	@Override
	public LinkedList<String> toStrings() {
		LinkedList<String> r = new LinkedList<String>();
		r.add(value);
		return r;
	}
}
