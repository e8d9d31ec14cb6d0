// Stand-in for the IPS management host's context id helper, which can't be had here.
package com.garlatec.util;

public final class ContextIds {

	private ContextIds() {
	}

	/**
	 * @return the context number that a situation id is built from: the context unchanged
	 */
	public static int normalize(int context) {
		return context;
	}
}
