// Stand-in for the IPS management host's rule exporter type, which can't be had here.
package com.garlatec.ie.export;

import java.io.InputStream;

import com.garlatec.ie.converter.Converter;

/**
 * A converter that turns the rules read from a stream into the bytes of an export file.
 */
public interface RuleExporter extends Converter {

	byte[] exportRules(String fileName, InputStream is) throws Exception;
}
