/*
 * Address holding the members of a bracketed, comma-separated list, each built through
 * AddressFactory and flattened in order on output.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddressList extends Address {

	LinkedList<Address> addresses = new LinkedList<Address>();

	public AddressList(String s) throws OptionException{
		super(s);
		int cnt = 0;
		boolean stop = SnortRuleConverter.stopFlag!=0;
		for (String oneAddr: s.substring(1, s.length()-1).split(",")) {
			try {
				Address adr = AddressFactory.create(oneAddr);
				addresses.add(adr);
				cnt++;
			} catch (OptionException e) {
				//skip invalid address
		}
			if(stop) break;
		}
		// This fails only when no piece was accepted, so one good member is enough.
		if (cnt == 0) throw new OptionException("No valid addresses on list:" + value);
	}

	@Override
	public LinkedList<String> toStrings() {
		boolean stop = SnortRuleConverter.stopFlag!=0;
		LinkedList<String> r = new LinkedList<String>();
		for (Address a : addresses) {
			r.addAll(a.toStrings());
			if(stop) break;
		}
		return r;
	}


	@Override
	public LinkedList<Element> toXmlElements(Document doc) {
		boolean stop = SnortRuleConverter.stopFlag!=0;
		LinkedList<Element> r = new LinkedList<Element>();
		for (Address a : addresses) {
			r.addAll(a.toXmlElements(doc));
			if(stop) break;
		}
		return r;
	}
}
