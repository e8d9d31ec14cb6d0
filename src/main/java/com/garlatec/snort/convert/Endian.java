package com.garlatec.snort.convert;

/**
 * An enumeration representing the endianness (byte order) in snort syntax.
 * 
 */
enum Endian {
	/** Big byte order */
	BIG,
	/** Little byte order */
	LITTLE;
}
