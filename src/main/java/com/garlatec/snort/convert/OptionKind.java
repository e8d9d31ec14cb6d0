/*
 * Option kinds; CONTENT is the only constant.
 */
package com.garlatec.snort.convert;

public enum OptionKind {

	CONTENT;
}
