/*
 * Splits rule text by regex matching rather than plain split, so a quoted part may contain the
 * separator; each match is trimmed and empty ones are dropped.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OptionSplitter {

	private static final String optionPattern = "[^;\"]+(\"[^\"]*\")?[^;\"]*";
	/**
	 * This pattern can match empty text, so msg:"a:b" gives msg and "a:b" once the empty matches
	 * are discarded.
	 */
	private static final String argPattern    = "[^:\"]*(\"[^\"]*\")?[^:\"]*";

	public static final LinkedList<String> splitOptions(String s) {
		return split(s, optionPattern);
	}

	public static final LinkedList<String> splitArgs(String s) {
		return split(s, argPattern);
	}

	private static LinkedList<String> split(String s, String pattern) {
		boolean stop = SnortRuleConverter.stopFlag!=0;
		LinkedList<String> list = new LinkedList<String>();
		Pattern ptn = Pattern.compile(pattern);
		Matcher m = ptn.matcher(s);
		while (m.find()) {
			String t = m.group().trim();
			if (!t.isEmpty()) {
				list.add(t);
			}
			if(stop) break;
		}
		return list;
	}
}
