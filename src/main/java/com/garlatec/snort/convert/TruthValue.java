/*
 * Two-valued truth flag: TRUE or FALSE.
 */
package com.garlatec.snort.convert;

enum TruthValue {
	TRUE,
	FALSE;
}
