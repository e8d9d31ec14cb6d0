/*
 * Flow option states covering direction, stream state and fragment handling.
 */
package com.garlatec.snort.convert;

public enum FlowDirection {
	FROM_SERVER,
	TO_SERVER,
	FROM_CLIENT,
	TO_CLIENT,
	ESTABLISHED,
	NOT_ESTABLISHED,
	STATELESS,
	NO_STREAM,
	ONLY_STREAM,
	NO_FRAG,
	ONLY_FRAG;    
}
