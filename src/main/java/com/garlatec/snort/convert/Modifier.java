/*
 * Modifier kinds: RELATIVE, RAWBYTES and INVALID.
 */
package com.garlatec.snort.convert;

enum Modifier {
	RELATIVE,
	RAWBYTES,
	
	INVALID;
}
