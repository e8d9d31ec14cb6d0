package com.garlatec.snort.convert;

import java.util.List;

/**
 * The class representing <b>byte_test</b> rule option.
 *
 * 
 * 
 * 
 */
public class ByteTest extends ChainOption {

	/** The byte order of this integer */
	private ByteOrder endian = ByteOrder.BIG;

	/** The radix (base) of this option */
	private IntFormat radix = IntFormat.DEC;

	/** Negation flag (condition?) */
	private boolean negated = false;

	/** The length of the int value */
	int bitLength;

	/** Array of arguments **/
	private String[] params;

	/**
	 * Creates new Byte test option.
	 */
	public ByteTest(String name, List<String> args, SnortRuleConverter converter) {
		super(name, args, converter);

		// The whole argument is one comma-separated string. Index 0 is the byte count, 1 the
		// operator, 2 the value and 3 the offset; flags start at index 4.
		params = args.get(0).split(",");

		// A "string" flag as the last element forces decimal radix; one followed by more flags is
		// skipped.
		for (int i = 4; i < params.length; i++)
			if (params[i].equalsIgnoreCase("string") && i + 1 < params.length) {
			} else if (params[i].equalsIgnoreCase("string") && i + 1 == params.length) {
				radix = IntFormat.DEC;
			} else
				parseFlag(params[i]);
		// The value's prefix is checked after the flags, so it overrides any radix flag. For
		// example, "0x10" gives HEX and "010" gives OCT.
		if (params[2].startsWith("0x"))
			radix = IntFormat.HEX;
		else if (params[2].startsWith("0"))
			radix = IntFormat.OCT;

		// Check if the value of number bytes greater than 8
		// IPS does not support bitLength > 64 bits
		bitLength = 8 * Integer.parseInt(params[0]);
		if (bitLength > 64) {
			bitLength = 64;
			log.warn("IPS doesn't support number bytes greater than 8 (9 or 10)");
		}

		comment.append("byte_test:\"").append(args.get(0)).append("\"");
	}

	/**
	 * The method for parsing parameter of byte_test option.
	 * 
	 * @param arg
	 *            Flag parameter from byte_test
	 */
	private void parseFlag(String arg) {
		arg = arg.trim().toLowerCase();
		if (arg.equals("little")) {
			endian = ByteOrder.LITTLE;
		}

		if (arg.equals("big")) {
			endian = ByteOrder.BIG;
		}
		if (arg.equals("relative")) {
		}
		if (arg.equals("oct")) {
			radix = IntFormat.OCT;
		}
		if (arg.equals("dec")) {
			radix = IntFormat.DEC;
		}
		if (arg.equals("hex")) {
			radix = IntFormat.HEX;
		}
	}

	/**
	 * Builds the string for endianness.
	 */
	String buildEndianOption() {
		switch (endian) {
		case LITTLE:
			return "parse_le@" + bitLength;
		case BIG:
			return "parse_be@" + bitLength;
		default:
			return "parse_be@" + bitLength;
		}
	}

	/**
	 * The method for parsing comparison operator of byte_test option.
	 * 
	 * @param op
	 *            Comparison operator from byte_test
	 * @return the IPS form of operator
	 */
	String parseOperator(String op) {
		// Falls back to "==" for unknown operators. A bare "!" becomes "!=", expressed through the
		// negated flag. "^" maps to "|".
		String opStr = "==";

		op = op.trim();
		if (op.startsWith("!")) {
			op = op.substring(1);
			// Records negation on the instance; reset() reads it after this call.
			negated = true;

			if (0 == op.length()) {
				op = "=";
			}
		}
		if (op.equals(">=")) {
			opStr = ">=";
		}

		if (op.equals("<=")) {
			opStr = "<=";
		}

		if (op.equals("=")) {
			opStr = "==";
		}

		if (op.equals(">") || op.equals("<") || op.equals("&")) {
			opStr = op.trim();
		}

		if (op.equals("^")) {
			opStr = "|";
		}

		return opStr;
	}

	/**
	 * The method for parsing skip parameter of byte_test option.
	 * 
	 * @param str
	 *            offset from byte_test
	 * @return the IPS form of the skip
	 */
	String buildSkipOption(String str) {
		// A zero offset needs no skip, so an empty prefix is returned.
		if (str.trim().equals("0"))
			return "";
		return "skip(" + str.trim() + "),";
	}

	@Override
	protected void reset() {

		boolean reuseHead = false;
		StringBuilder condition = new StringBuilder();
		String op = parseOperator(params[1]);
		Modifier modifier = null;

		if (hasPrevious()) {
			//
			// Optimize byte tests which looks addresses in the sequential way
			// and replace current byte behavior with the previous
			//
			if (getPrevious() instanceof ByteTest) {
				ByteTest prev = (ByteTest) getPrevious();
				String[] prevArgs = prev.args.get(0).trim().split(",");
				// If the previous byte_test reads the same byte count at the same offset, its read
				// is reused and no new skip/parse head is added.
				if (bitLength / 8 == Integer.parseInt(prevArgs[0]) && prevArgs[3].equals(params[3])) {
					reuseHead = true;
					this.sequence = prev.getSequence();
				}
			}
		}

		if (!reuseHead) {

			condition.append(buildSkipOption(params[3]));
			condition.append(buildNameWithSize(bitLength)).append(" = ");
			condition.append(buildEndianOption());
			addHead(condition.toString());
		}

		// Clears the head text so the builder can be reused for the comparison condition.
		condition.setLength(0);

		condition.insert(0, "(");
		condition.append(negated ? "!(" : "");
		condition.append(buildNameWithSize(bitLength));
		condition.append(op);
		condition.append(params[2]);
		condition.append(negated ? ")" : "");
		condition.append(")");

		getContext().addAntecedent(condition.toString());
	}

}
