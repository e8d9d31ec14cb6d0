/*
 * Splits one option like "depth:4" into the name "depth" and the args ["4"]; args stays null when
 * only a name is present.
 */
package com.garlatec.snort.convert;

import java.util.LinkedList;
import java.util.List;

public class OptionSpec {
	private String name;
	private List<String> args = null;

	public OptionSpec(String s) {
		LinkedList<String> l = OptionSplitter.splitArgs(s);
		name = l.getFirst();
		if (l.size() > 1) {
			args = l.subList(1, l.size());
		}

	}
	
	public String getName() {
		return name;
	}

	public boolean hasArgs() {
		return (args!=null && !args.isEmpty());
	}

	public List<String> getArgs() {
		return args;
	}
}
