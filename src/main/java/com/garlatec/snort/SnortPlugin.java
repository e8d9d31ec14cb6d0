/*
 * Plugin entry point that also acts as a converter factory, handing out a new SnortConverter on
 * each createConverter call.
 */
package com.garlatec.snort;

import com.garlatec.ie.converter.Converter;
import com.garlatec.ie.converter.ConverterFactory;
import com.garlatec.mpf.plugin.Plugin;
import com.garlatec.snort.convert.SnortConverter;

/**
 * Plugin for Snort rules convertor
 */
public final class SnortPlugin extends Plugin implements ConverterFactory {
	
    public static int controlFlag;

	public Converter createConverter() throws Exception {
		return new SnortConverter();
	}

}
