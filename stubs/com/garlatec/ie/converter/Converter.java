// Stand-in for the IPS management host's converter type, which can't be had here.
package com.garlatec.ie.converter;

/**
 * What a ConverterFactory creates; the host asks it for the kind it needs.
 */
public interface Converter {
}
