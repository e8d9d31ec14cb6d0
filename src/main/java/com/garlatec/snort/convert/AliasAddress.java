package com.garlatec.snort.convert;

import java.util.LinkedList;

/**
 * Address given as "$NAME"; value holds the name without the '$'.
 */
public class AliasAddress extends Address {

	public AliasAddress(String s) {
	    super(s);
	    // Drops the leading '$'; an empty input string throws StringIndexOutOfBoundsException.
	    value = s.substring(1);
    }
	/**
	 * @return The source or destination of a packet 
	 * 
	 */
	@Override
	public LinkedList<String> toStrings() {
		LinkedList<String> r = new LinkedList<String>();
		// Output has a space after '$', so "$HOME" becomes "$ HOME".
		r.add("$ " + value);
		return r;
	}
	
}
