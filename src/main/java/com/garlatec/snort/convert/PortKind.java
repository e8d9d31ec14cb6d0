/*
 * Port specification kinds: upper or lower bound, single port, range, any, alias or invalid.
 */
package com.garlatec.snort.convert;

public enum PortKind {
	LOWERTHAN,
	HIGHERTHAN,
	PORT,
	RANGE,
	ANY,
	ALIAS,
	INVALID;

}
