/*
 * Rule direction kinds: one-way, bidirectional, and INVALID.
 */
package com.garlatec.snort.convert;

enum Direction {

	ONEWAY,
	BIDIR,
	INVALID;
    
}
