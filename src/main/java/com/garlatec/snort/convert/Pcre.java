package com.garlatec.snort.convert;

import java.util.List;

/**
 * The implementation of <b>pcre</b> rule option.<br />
 * 
 */
public class Pcre extends ChainOption {

	Pcre(String name, List<String> args, SnortRuleConverter converter) {
		super(name, args, converter);

		String source = args.get(0);

		// Expected form: [!]"[m<d>]pattern<d>modifiers". Empty input throws on charAt.
		if ('!' == source.charAt(0)) { // check negotiation
			negated = true;
			source = source.substring(1);
		}
		if ('"' == source.charAt(0)) {
			source = source.substring(1);
		} else {
			log.error("syntax of pcre option incorrect");
			return;
		}

		// An "m" prefix declares a custom delimiter. Otherwise the first character is assumed to
		// be "/" and skipped.
		if ('m' == source.charAt(0)) {
			this.delimiter = source.substring(1, 2);
			source = source.substring(2);
		} else {
			this.delimiter = "/";
			source = source.substring(1);
		}

		pattern = source.substring(0, source.lastIndexOf(this.delimiter));
		// The last delimiter splits the pattern from the modifiers; the final character, the
		// closing quote, is dropped.
		pcreModifiers = source.substring(source.lastIndexOf(this.delimiter) + 1, source.length() - 1);
		
		if (log.isDebugEnabled())
			log.debug("regex:" + this.pattern + ", options:" + this.pcreModifiers);
	}

	/**
	 * The method processes pcre option in order to create regular expression
	 * matching pattern.
	 */
	@Override
	protected void reset() {
		comment.append("#pcre:");
		comment.append(pattern);
		comment.append(" ,modificators [");
		comment.append(pcreModifiers);
		comment.append("]");

		// Replace space chars by correct spaces mask
		pattern = pattern.replaceAll(" ", "\\\\\\x20");

		// Replace back references to * (not supported)
		String replaced = pattern.replaceAll("\\\\[1-9]\\d*", "   #backreference not supported\n*.");
		if (!replaced.equals(pattern)) {
			getContext().addWarning("back references in pcre not supported, replaced by *.");
		}
		pattern = replaced;

		if (pcreModifiers.contains("A")) {
			if (!pattern.startsWith("^")) {
				regexpBody.append("^" + pattern);
			} else {
				regexpBody.append(pattern);
			}
		} else {
			regexpBody.append(pattern);
		}

		if (pcreModifiers.contains("m")) {

		}

		// Without R the match is not anchored to the previous option. A leading "^" is removed,
		// and anything else gets ".*" in front.
		if (!pcreModifiers.contains("R")) {
			if (regexpBody.charAt(0) == '^') {
				regexpBody.deleteCharAt(0);
			} else {
				regexpBody.insert(0, ".*");
			}
		}

		// Each modifier wraps the body in an inline flag pair, so the flags do not leak into later
		// options. Unknown modifiers only warn.
		for (int i = 0; i < pcreModifiers.length(); i++) {
			final char c = pcreModifiers.charAt(i);
			switch (c) {
			case 'i': // Nocase modifier
				regexpBody.insert(0, "(?i)"); // regexp case insensitive
				regexpBody.append("(?-i)"); // regexp case sensitive

				break;
			case 's': // dotall modifier
				break;
			case 'x': // regexpbody extended
				regexpBody.insert(0, "(?x)"); // ignore white space and
												// comments in pattern
				regexpBody.append("(?-x)"); // stop ignoring white space and
											// comments in pattern
				break;

			case 'U':
				getContext().setContext(88);
				break;
			case 'A':
				break;
			case 'R':
				break;
			default:
				getContext().addWarning("pcre:" + c + " modificator not supported by SGIPS, ignoring");
				break;
			}
		}

		if (this.negated) {
			addRight(buildName("_match", 1) + "=1");
			getContext().addAntecedent(buildName("_match", 1) + "!=1");
		}

		// Without s, dot does not match newlines inside this pattern. "(?s)" is restored
		// afterwards.
		if (!pcreModifiers.contains("s")) {
			regexpBody.insert(0, "(?-s)");
			regexpBody.append("(?s)");
		}
	}

	/** The <b>delimiter</b> character for <b>pcre</b> pattern. */
	private String delimiter;

	/** The pattern found by parser */
	private String pattern;

	/** The modifiers for <b>pcre</b> pattern. */
	private String pcreModifiers;

	/** Equals @c true if this should be inverted. */
	private boolean negated = false;
}
