// Stand-in for the IPS management host's converter factory type, which can't be had here.
package com.garlatec.ie.converter;

/**
 * Implemented by a plug-in that hands the host its converter.
 */
public interface ConverterFactory {

	Converter createConverter() throws Exception;
}
