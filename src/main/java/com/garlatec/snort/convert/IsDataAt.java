package com.garlatec.snort.convert;

import java.util.List;

/**
 * An object representation of "<b><code>isdataat</code></b>" rule option of
 * snort.
 * 
 */
public class IsDataAt extends ChainOption {

	/** The relative position of this option. */
	private int position;

	private String[] params;

	public IsDataAt(String name, List<String> args, SnortRuleConverter converter) {
		super(name, args, converter);

		// The first element is the position, optionally prefixed with "!". The second is the
		// modifier; an unknown one becomes INVALID.
		params = args.get(0).split(",");
		if (params.length > 1) {
			final String m = params[1].trim().toUpperCase();

			if (m.equals("RELATIVE")) {
				mode = Modifier.RELATIVE;
			} else if (m.equals("RAWBYTES")) {
				mode = Modifier.RAWBYTES;
				log.warn("Error: RAWBYTE is not supported in IsdataatOption");
			} else {
				mode = Modifier.INVALID;
			}
		}
		if (params[0].startsWith("!")) {
			negated = TruthValue.TRUE;
			position = Integer.parseInt(params[0].substring(1));
			return;
		}

		position = Integer.parseInt(params[0]);

	}

	/** Builds the skip and the match conditions for this option. */
	@Override
	protected void reset() {

		// work with skip
		// isdataat:100 -> skip(100)
		StringBuilder v = new StringBuilder("");
		// The check is expressed as skipping position bytes and then setting the match variable to
		// 1. The condition below tests that flag.
		v.append("skip(").append(position).append(")");

		addHead(v.toString());
		v.setLength(0);
		v.append(getMatchVariable()).append(" = 1");
		addRight(v.toString());
		v.setLength(0);
		
		if (TruthValue.TRUE == negated) {
			v.append("(").append(getMatchVariable()).append(" !=1 )");
			getContext().addAntecedent(v.toString());
			return;
		}
		v.append("(").append(getMatchVariable()).append(" == 1)");
		getContext().addAntecedent(v.toString());

	}

	/** The match flag that this option sets and its condition tests. */
	private String getMatchVariable() {
		return buildName("_match", 1);
	}

	/**
	 * Declared after the constructor but still initialized before its body runs, since field
	 * initializers execute first.
	 */
	private Modifier mode = Modifier.INVALID; // Relative or raw modifier?

	private TruthValue negated = TruthValue.FALSE; // Negation flag
}
