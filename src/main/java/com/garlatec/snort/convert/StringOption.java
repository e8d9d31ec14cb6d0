package com.garlatec.snort.convert;

import java.util.List;

/**
 * A class used for parsing snort rule options where a string value is given.
 * 
 * 
 */
public class StringOption extends ChainOption {

	/** The argument for this snort rule option */
	protected String value;

	/** The flag of negotation */
	protected boolean negated = false;

	public StringOption(String name, List<String> args, SnortRuleConverter converter) {
		super(name, args, converter);

		// The order matters: the "!" is stripped before the quotes, so "!\"abc\"" yields abc,
		// negated. The quote strip assumes a closing quote is present.
		String temp = args.get(0).trim();

		if (temp.startsWith("!")) {
			negated = true;
			temp = temp.substring(1, temp.length());
		}

		if (temp.startsWith("\""))
			temp = temp.substring(1, temp.length() - 1);

		value = temp;
	}

}
