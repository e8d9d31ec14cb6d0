package com.garlatec.snort.convert;

/**
 * An enumeration representing snort rule options used in snort rules. This makes
 * the conversion easier.
 *
 *
 */
enum Keyword {

	// Meta-data options
	SID, REFERENCE, REV, MSG, CLASSTYPE, METADATA,

	// non-pattern options
	FLOW, FLOWBITS, BYTE_TEST, ISDATAAT,

	// payload options (pattern matching)
	CONTENT, URICONTENT, PCRE, BYTE_JUMP, NOCASE, RAWBYTES, DEPTH, OFFSET, DISTANCE, WITHIN,

	// http keywords
	HTTP_CLIENT_BODY, HTTP_COOKIE, HTTP_RAW_COOKIE, HTTP_HEADER, HTTP_RAW_HEADER, HTTP_METHOD,

	/**
	 * Lowercasing these names gives the corresponding snort keywords; their order has no effect in
	 * this code.
	 */
	HTTP_URI, HTTP_RAW_URI, HTTP_START_CODE, HTTP_STAT_MSG, HTTP_ENCODE,

	FAST_PATTERN, THRESHOLD;

}
