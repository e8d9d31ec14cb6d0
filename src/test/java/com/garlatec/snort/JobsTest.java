/*
 * Runs the two ways the converter is started end to end: the console's main reading rules from
 * standard input and writing a zip into the home folder, and the plug-in's exporter returning zip
 * bytes for a named rules stream. Both feed the same RULES text and decode the result through
 * unzip, so the zip contents are compared the same way. The console test swaps the JVM-wide
 * user.home property and System.in, and puts both back in a finally block.
 */
package com.garlatec.snort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.garlatec.ie.export.RuleExporter;
import com.garlatec.snort.sconvconsole.SConvConsole;

/**
 * The two starts: the console and the plug-in, each as the program joins its parts.
 */
public class JobsTest {

	/**
	 * Only sid 11 and sid 12 are expected in the zips, so the commented-out rule, the blank line
	 * and the line without parentheses must each produce no entry.
	 */
	static final String RULES = "# alert tcp any any -> any any (msg:\"off\"; content:\"x\"; sid:9;)\n\n"
			+ "no parentheses here\n"
			+ "alert tcp any any -> any 80 (msg:\"get\"; content:\"GET\"; depth:3; sid:11;)\n"
			+ "alert udp any any -> any any (msg:\"p\"; pcre:\"/ab+c/i\"; sid:12;)\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Reads each entry of a zip into a map from its name to its text. */
	public static Map<String, String> unzip(InputStream in) throws Exception {
		// A TreeMap keeps names sorted, so keySet().toString() is stable; "Snort_" sorts before
		// "exported_data.xml" because uppercase letters come before lowercase.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// read returns -1 at the end of the current entry, which ends this loop;
				// getNextEntry then moves to the next entry.
				for (int n; (n = zip.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				entries.put(e.getName(), out.toString("UTF-8"));
			}
		}
		return entries;
	}

	@Test
	public void consoleWritesZipOfStandardInputIntoHomeFolder() throws Exception {
		String home = System.getProperty("user.home");
		InputStream in = System.in;
		// The console writes into user.home, so pointing it at the empty temporary folder is what
		// lets the test expect exactly one file there.
		System.setProperty("user.home", tmp.getRoot().getPath());
		System.setIn(new ByteArrayInputStream(RULES.getBytes(StandardCharsets.UTF_8)));
		try {
			SConvConsole.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setProperty("user.home", home);
		}
		File[] zips = tmp.getRoot().listFiles();
		assertEquals(1, zips.length);
		// The name must be "snort_" followed by eight digits, a dash, six digits and ".zip".
		assertTrue(zips[0].getName(), zips[0].getName().matches("snort_\\d{8}-\\d{6}\\.zip"));
		Map<String, String> entries = unzip(new FileInputStream(zips[0]));
		assertEquals("[Snort_11.regex, Snort_12.regex, exported_data.xml]", entries.keySet().toString());
		assertTrue(entries.get("Snort_11.regex").contains(".*GET"));
		assertTrue(entries.get("exported_data.xml").contains("name=\"Snort_12\""));
	}

	@Test
	public void pluginExportsRulesAsZipBytes() throws Exception {
		RuleExporter exporter = (RuleExporter) new SnortPlugin().createConverter();
		byte[] zip = exporter.exportRules("my.rules", new ByteArrayInputStream(RULES.getBytes(StandardCharsets.UTF_8)));
		Map<String, String> entries = unzip(new ByteArrayInputStream(zip));
		assertEquals("[Snort_11.regex, Snort_12.regex, exported_data.xml]", entries.keySet().toString());
		assertTrue(entries.get("exported_data.xml").contains("<inspection_template_policy comment=\"Snort converted ruleset\" name=\"my.rules\">"));
		assertTrue(entries.get("Snort_12.regex").contains("(?i).*ab+c(?-i)"));

		// A second export on the same exporter must hold only the new rule's entry, so nothing
		// from the first call may carry over.
		zip = exporter.exportRules("more.rules", new ByteArrayInputStream(
				"alert tcp any any -> any 80 (content:\"b\"; sid:13;)".getBytes(StandardCharsets.UTF_8)));
		assertEquals("[Snort_13.regex, exported_data.xml]", unzip(new ByteArrayInputStream(zip)).keySet().toString());
	}
}
