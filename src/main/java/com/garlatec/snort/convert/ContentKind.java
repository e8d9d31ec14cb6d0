/*
 * Content kinds; content is the single constant defined.
 */
package com.garlatec.snort.convert;

public enum ContentKind {
	content;

}
