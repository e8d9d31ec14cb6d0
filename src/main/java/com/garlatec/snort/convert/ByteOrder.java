/*
 * Byte order choices, big-endian or little-endian.
 */
package com.garlatec.snort.convert;

enum ByteOrder {
	BIG,
	LITTLE;
}
