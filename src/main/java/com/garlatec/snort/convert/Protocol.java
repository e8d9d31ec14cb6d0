package com.garlatec.snort.convert;

/**
 * An enumeration representing protocol for snort rule.
 *
 *
 */
enum Protocol {

	/**
	 * INVALID marks a protocol that could not be parsed.
	 */
	IP, ICMP, TCP, UDP, HTTP, INVALID;
}
