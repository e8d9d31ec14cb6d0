/*
 * Maps NumberFormat ordinals to switch case numbers (HEX 1, DEC 2, OCT 3); any other format reads
 * as 0.
 */
package com.garlatec.snort.convert;

class NumberFormatMap {
	
		static final int[] indices = new int[NumberFormat.values().length];
	static {
			try {
				indices[NumberFormat.HEX.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[NumberFormat.DEC.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				indices[NumberFormat.OCT.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
        }
}
