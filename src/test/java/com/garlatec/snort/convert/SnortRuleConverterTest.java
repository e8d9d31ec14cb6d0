/*
 * Converts one rule at a time with SnortRuleConverter and checks each product. convert parses the
 * text, then calls toRegex, buildAddressElements, buildSituation, buildRuleEntry and getWarnings
 * in that order, keeping each result in fields that the assertions read afterwards. options wraps
 * option text in a fixed header and sid, context returns the situation's context attribute, and
 * values flattens one attribute from elements and their descendants. The tests cover the header,
 * situation metadata, destination port guards, content and its modifiers, pcre, byte_test,
 * byte_jump, isdataat, flowbits, unknown keywords and rejected rules.
 */
package com.garlatec.snort.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Single rules converted in the order that SnortConverter.translateRule takes.
 */
public class SnortRuleConverterTest {

	private String regex;
	private List<Element> addresses;
	private Element situation;
	private List<Element> entry;
	private List<String> warnings;

	private void convert(String text) throws Exception {
		// A new Document on each call keeps elements from an earlier conversion out of the later
		// assertions.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		SnortRuleConverter rule = new SnortRuleConverter(text);
		regex = rule.toRegex();
		addresses = rule.buildAddressElements(doc);
		situation = rule.buildSituation(doc).getFirst();
		entry = rule.buildRuleEntry(doc);
		warnings = rule.getWarnings();
	}

	/** Converts a rule with any addresses and ports and the given options. */
	private String options(String options) throws Exception {
		// The sid is always 9, so generated names in the expected regexes carry 9, as in
		// snort_match_9_0.
		convert("alert tcp any any -> any any (msg:\"m\"; " + options + " sid:9;)");
		return regex;
	}

	private String context(String text) throws Exception {
		convert(text);
		return situation.getAttribute("context");
	}

	/** The given attribute of each element with the given tag, in document order. */
	private static String values(List<Element> elements, String tag, String attribute) {
		List<String> found = new ArrayList<String>();
		for (Element e : elements) {
			if (e.getTagName().equals(tag)) {
				found.add(e.getAttribute(attribute));
			}
			// getElementsByTagName on an Element returns only descendants, so the element itself
			// is checked separately above.
			NodeList inner = e.getElementsByTagName(tag);
			for (int i = 0; i < inner.getLength(); i++) {
				found.add(((Element) inner.item(i)).getAttribute(attribute));
			}
		}
		return found.toString();
	}

	@Test
	public void headerGivesAddressElementsActionAndProtocolAgent() throws Exception {
		convert("pass tcp [10.1.1.1,192.168.0.0/16] any -> !10.2.0.0/16 any (content:\"a\"; sid:101;)");
		assertEquals("[net-10.1.1.1/32, net-192.168.0.0/16, net-10.2.0.0/16]", values(addresses, "network", "name"));
		assertEquals("[exclusion]", values(addresses, "expression", "operator"));
		assertEquals("[net-10.2.0.0/16]", values(addresses, "expression_value", "ne_ref"));
		assertEquals("[net-10.1.1.1/32, net-192.168.0.0/16]", values(entry, "match_source_ref", "value"));
		assertEquals("[!10.2.0.0/16]", values(entry, "match_destination_ref", "value"));
		assertEquals("[permit]", values(entry, "action", "type"));
		assertEquals("[3200]", values(entry, "match_protocol_ref", "ref_key"));

		// A variable such as $HOME_NET creates no network element, and any is written as ANY.
		convert("alert udp $HOME_NET any -> any any (content:\"a\"; sid:102;)");
		assertEquals("[]", values(addresses, "network", "name"));
		assertEquals("[$ HOME_NET]", values(entry, "match_source_ref", "value"));
		assertEquals("[ANY]", values(entry, "match_destination_ref", "value"));
		assertEquals("[terminate]", values(entry, "action", "type"));
		assertEquals("[4200]", values(entry, "match_protocol_ref", "ref_key"));
	}

	@Test
	public void situationTakesContextAndRuleMetadata() throws Exception {
		// The three cases expecting 88 show that uricontent, content with http_uri and pcre with
		// the U modifier all give the same context.
		assertEquals("8", context("alert tcp any any -> any 80 (content:\"a\"; sid:201;)"));
		assertEquals("9", context("alert tcp any 80 -> any any (content:\"a\"; sid:202;)"));
		assertEquals("72", context("alert tcp any !80 -> any any (content:\"a\"; sid:203;)"));
		assertEquals("4", context("alert udp any any -> any any (content:\"a\"; sid:204;)"));
		assertEquals("719", context("alert http any any -> any any (content:\"a\"; sid:205;)"));
		assertEquals("73", context("alert tcp any any -> any any (flow:to_client,established; content:\"a\"; sid:206;)"));
		assertEquals("88", context("alert tcp any any -> any any (uricontent:\"/a\"; sid:207;)"));
		assertEquals("88", context("alert tcp any any -> any any (content:\"a\"; http_uri; sid:208;)"));
		assertEquals("88", context("alert tcp any any -> any any (pcre:\"/a/U\"; sid:209;)"));

		// The situation is named Snort_ plus the sid, takes msg as its comment, lists msg, sid and
		// rev on separate lines and names its regex file in a parameter.
		convert("alert tcp any any -> any 80 (msg:\"hello\"; content:\"a\"; sid:210; rev:4;)");
		assertEquals("Snort_210", situation.getAttribute("name"));
		assertEquals("hello", situation.getAttribute("comment"));
		assertTrue(situation.getTextContent().contains("hello\nsid:210\nrev:4\n"));
		Element param = (Element) situation.getElementsByTagName("param_value").item(0);
		assertEquals("90000801", param.getAttribute("name"));
		assertEquals("Snort_210.regex", param.getAttribute("value"));
	}

	@Test
	public void destinationPortCancelsOtherPackets() throws Exception {
		// Each case pairs a destination port with the cancel guard expected between "(?x)\n" and
		// ".*a": a range cancels outside both bounds, an open range tests one bound, negation
		// turns != into ==, and "!any" adds no guard.
		String[][] cases = {
			{ "80", "([?$dport != 80 -> cancel])\n" },
			{ "1024:2048", "([?($dport < 1024)||($dport > 2048) -> cancel])\n" },
			{ ":1024", "([?$dport > 1024 -> cancel])\n" },
			{ "1024:", "([?$dport < 1024 -> cancel])\n" },
			{ "!80", "([?$dport == 80 -> cancel])\n" },
			{ "!any", "" } };
		for (String[] c : cases) {
			convert("alert tcp any any -> any " + c[0] + " (content:\"a\"; sid:301;)");
			assertTrue(c[0] + ": " + regex, regex.contains("(?x)\n" + c[1] + ".*a"));
		}
	}

	@Test
	public void contentAndItsModifiers() throws Exception {
		// The space becomes \x20, the hex bytes keep their written case, the dot is escaped, and
		// depth 10 with offset 2 gives the window $offset < 12 and >= 2, since 2 + 10 = 12.
		assertTrue(options("content:\"a b|0D 0a|.\"; nocase; depth:10; offset:2; content:\"z\"; distance:1; within:5;").contains(
				".*(?i)a\\x20b\\x0D\\x0a\\.(?-i)(?[($offset < 12)&&($offset >=2)->snort_match_9_0 = 1"));
		assertTrue(regex.contains("skip(1), regexp(z"));
		// within 5 is measured from the position stored for the first content, snort_9_0.
		assertTrue(regex.contains("(?[(snort_match_9_0 == 1)&&($offset - snort_9_0@32 < 5)->sid()]))])"));

		// depth with no earlier content has nothing to modify, so it is skipped with an unknown
		// keyword warning.
		assertTrue(options("depth:4; content:\"z\";").contains(".*z"));
		assertEquals("[Unknown keyword depth, skipping!]", warnings.toString());
	}

	@Test
	public void pcreModifiers() throws Exception {
		// The i modifier wraps the pattern in (?i) and (?-i), s drops the (?-s)/(?s) wrap, A
		// anchors without the leading .*, and A with R adds ^.
		assertTrue(options("pcre:\"/ab/i\";").contains("(?-s)(?i).*ab(?-i)(?s)"));
		assertTrue(options("pcre:\"/a.b/s\";").contains("\n.*a.b "));
		assertTrue(options("pcre:\"/^ab/A\";").contains("\n(?-s)ab(?s) "));
		assertTrue(options("pcre:\"/ab/AR\";").contains("\n(?-s)^ab(?s) "));
		assertTrue(options("content:\"q\"; pcre:!\"/ab/\";").contains("(?[snort_match_9_1!=1->snort_match_9_1=1, sid()])"));
		options("pcre:\"/ab/Q\";");
		assertEquals("[pcre:Q modificator not supported by SGIPS, ignoring]", warnings.toString());
	}

	@Test
	public void byteTestByteJumpAndIsDataAt() throws Exception {
		// A two-byte byte_test reads a 16-bit big-endian value into snort_9_1 and compares it with
		// 100.
		assertTrue(options("content:\"AB\"; byte_test:2,>,100,0,relative;").contains(
				"(?[snort_9_1@16 = parse_be@16     #byte_test:\"2,>,100,0,relative\"\n(snort_9_1@16>100)->sid()])"));
		assertTrue(options("content:\"a\"; byte_jump:2,0,relative; content:\"d\";").contains(
				"(?[snort_9_1@16=parse_be@16, skip(snort_9_1@16), ignore])"));
		// The offset 4 and post_offset 4 each add a skip(4), one before the read and one after the
		// jump.
		assertTrue(options("content:\"a\"; byte_jump:2,4,relative,post_offset 4; content:\"d\";").contains(
				"(?[skip(4), snort_9_1@16=parse_be@16, skip(snort_9_1@16), skip(4), ignore])"));
		// A byte_test before any content only parses the value, with index 0, and continues with
		// ignore.
		convert("alert tcp any any -> any any (byte_test:2,>,100,0; content:\"z\"; sid:9;)");
		assertTrue(regex.contains("(?[snort_9_0@16 = parse_be@16, ignore])"));
		assertTrue(options("content:\"abc\"; isdataat:5,relative;").contains(
				"(?[skip(5)     #\n(snort_match_9_1 == 1)->snort_match_9_1 = 1, sid()])"));
		// A negated isdataat turns the match check into != 1.
		assertTrue(options("content:\"abc\"; isdataat:!5;").contains("(snort_match_9_1 !=1 )->"));
	}

	@Test
	public void flowbitsAndUnknownKeywords() throws Exception {
		// noalert ends the pattern with ignore instead of sid(), while set is reported as
		// unhandled and still ends with sid().
		assertTrue(options("flowbits:noalert; content:\"a\";").endsWith("(?[ignore])"));
		assertTrue(options("flowbits:set,foo; content:\"a\";").endsWith("(?[sid()])"));
		assertEquals("[Unhandled option: flowbits: set,foo;]", warnings.toString());
		// Warnings come in option order: the unrecognized flowbits action first, then the unknown
		// dsize keyword.
		assertTrue(options("flowbits:bogus; dsize:>10; content:\"a\";").contains("\n.*a "));
		assertEquals("[Unrecognized flowbits action:bogus, Unknown keyword dsize, skipping!]", warnings.toString());
	}

	@Test
	public void badRulesThrow() {
		// Each text must make the constructor throw OptionException: no option list, a missing
		// destination port, and the icmp protocol.
		String[] bad = {
			"alert tcp any any -> any any",
			"alert tcp any any -> any (content:\"a\"; sid:801;)",
			"alert icmp any any -> any any (content:\"a\"; sid:802;)" };
		for (String text : bad) {
			try {
				new SnortRuleConverter(text);
				fail(text);
			} catch (OptionException expected) {
			}
		}
	}
}
