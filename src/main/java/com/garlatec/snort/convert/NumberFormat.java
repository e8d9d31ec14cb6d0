/*
 * Number notations: UNKNOWN alongside hex, decimal and octal.
 */
package com.garlatec.snort.convert;

enum NumberFormat {
	UNKNOWN,
	HEX,
	DEC,
	OCT;
}
