/*
 * Categories that Address.typeOf assigns to an address string, with INVALID when no check matches.
 */
package com.garlatec.snort.convert;

public enum AddressKind {
	ANY,
	NEGATION,
	IP,
	IP_WITH_CIDR,
	ALIAS,
	IP_LIST,
	INVALID;
}
