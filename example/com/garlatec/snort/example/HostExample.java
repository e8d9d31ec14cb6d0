package com.garlatec.snort.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.garlatec.ie.export.RuleExporter;
import com.garlatec.snort.SnortPlugin;

/**
 * Does the IPS management host's part for the plug-in: asks SnortPlugin for its converter, exports
 * the rules file through it and writes the returned zip.
 * Usage: HostExample RULES_FILE ZIP_FILE
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		File rules = new File(args[0]);
		// Throws ClassCastException if the converter is not a RuleExporter.
		RuleExporter exporter = (RuleExporter) new SnortPlugin().createConverter();
		byte[] zip;
		try (InputStream is = new FileInputStream(rules)) {
			// Only the bare file name is passed in, and it becomes the policy name in the exported
			// xml.
			zip = exporter.exportRules(rules.getName(), is);
		}
		try (OutputStream os = new FileOutputStream(args[1])) {
			os.write(zip);
		}
	}
}
