/*
 * Data formats a value can take: binary or ASCII.
 */
package com.garlatec.snort.convert;

enum DataFormat {
	BINARY,
	ASCII;
}
