/*
 * Integer notations: hexadecimal, decimal and octal.
 */
package com.garlatec.snort.convert;

enum IntFormat {
	HEX,
	DEC,
	OCT;
}
