/*
 * Parses the comma-separated arguments of a byte_jump rule option and turns them into head
 * expressions for the content chain. The first two fields give the byte count and the offset, and
 * each further field sets a flag through parseOption. After that, validate checks that the flags
 * fit together. A parse or validation failure is logged rather than thrown, so the object is still
 * built. reset then uses the parsed state to queue a skip to the offset, a parse of the value, a
 * skip by that value, optional alignment and a post offset.
 */
package com.garlatec.snort.convert;

import java.util.List;

public class ByteJumpOption extends ChainOption {

	public final int requiredArgs = 2;
	public final int minimumArgs = 2;

	private String rawArgs;
	private String[] params;

	private int numBytes = 0;
	private int offset = 0;
	private int multiplier = 1;
	private Endian endian = Endian.BIG;
	private DataFormat argMode = DataFormat.BINARY;
	private NumberFormat numberBase = NumberFormat.UNKNOWN;
	private boolean align = false;
	private boolean fromBeginning = false;
	private int postOffset = 0;
	private boolean dce = false;

	public ByteJumpOption(String keyword, List<String> args, SnortRuleConverter context) {
		super(keyword, args, context);
		rawArgs = args.get(0).trim();
		params = rawArgs.split(",");
		if (params.length < minimumArgs)
			;

		{
			int j = 0;
			// These two parses sit outside the try, so a non-numeric byte count or offset throws
			// NumberFormatException out of the constructor.
			numBytes = Integer.parseInt(params[j++]);
			offset = Integer.parseInt(params[j++]);
			try {
				while (j < params.length) {
					// If parseOption throws OptionException, the loop ends and validate is not
					// run, so any later fields keep their defaults.
					parseOption(params[j++]);
					if (SnortRuleConverter.stopFlag != 0) break;
				}
				validate();

			} catch (Exception e) {
				log.error("Error while converting byte_jump option!" + e);
			}
		}
		comment.append("byte_jump:\"").append(rawArgs).append("\"");
	}

	private void parseOption(String option) throws OptionException {
		// set flags
		try {
			if (option.equalsIgnoreCase("relative")) {
				relative = true;
				return;
			}
			// This uses a prefix match, so "multiplier 2" gives the text " 2", which is trimmed
			// and parsed as 2.
			if (option.startsWith("multiplier")) {
				String num = option.substring("multiplier".length()).trim();
				try {
					multiplier = Integer.parseInt(num);
				} catch (NumberFormatException e2) {

				}
				return;
			}
			if (option.equalsIgnoreCase("little")) {
				endian = Endian.LITTLE;
				return;
			}
			if (option.equalsIgnoreCase("big")) {
				endian = Endian.BIG;
				return;
			}
			if (option.equalsIgnoreCase("string")) {
				argMode = DataFormat.ASCII;
				return;
			}
			if (option.equalsIgnoreCase("hex")) {
				numberBase = NumberFormat.HEX;
				return;
			}
			if (option.equalsIgnoreCase("dec")) {
				numberBase = NumberFormat.DEC;
				return;
			}
			if (option.equalsIgnoreCase("oct")) {
				numberBase = NumberFormat.OCT;
				return;
			}
			if (option.equalsIgnoreCase("align")) {
				align = true;
				return;
			}
			if (option.equalsIgnoreCase("from_beginning")) {
				fromBeginning = true;
				return;
			}
			if (option.startsWith("post_offset")) {
				final String target = option.substring("post_offset".length()).trim();
				try {
					postOffset = Integer.parseInt(target);
				} catch(NumberFormatException e) {
					getContext().addWarning("unknown post_offset value:" + target);
				}
				return;
			}
			if (option.equalsIgnoreCase("dce")) {
				dce = true;
				getContext().addWarning("Option byte_jump uses dce parameter which is not currently supported");
				return;
			}
		} catch (NumberFormatException e) {
			throw e;
		}
		// This is reached only when no keyword above matched.
		throw new OptionException("Invalid parameter:" + option);
	}

	private void validate() throws OptionException {
		// Take a look at the content of argMode as the option can be
		// given as binary or as number (hex, dec, oct etc.)

		if (argMode == DataFormat.BINARY && numberBase != NumberFormat.UNKNOWN) {
			throw new OptionException("Arguments mismatch for \"" + keyword + "\"!");
		} else if (argMode != DataFormat.BINARY && numberBase == NumberFormat.UNKNOWN) {
			throw new OptionException("Invalid option \"" + keyword + "\". " + "Missing argument(s)!");
		} else if (argMode == DataFormat.BINARY && numBytes > 8) {
			throw new OptionException("Invalid or unsupported option \"" + keyword + "\"!");
		}
	}

	@Override
	protected void reset() {
		StringBuilder sb = new StringBuilder();

		if (offset > 0) {
			sb.append("skip(").append(offset).append(")");
			addHead(sb.toString());
			sb.setLength(0);
		}
		else if (offset < 0) {
			getContext().addWarning("Negative byte_jump offset not supported by sgIPS, skipped!");
		}

		sb.append(buildNameWithSize(numBytes*8)).append("=").append(parserCall());
		addHead(sb.toString());
		sb.setLength(0);

		sb.append("skip(");
		if (multiplier != 1) sb.append(multiplier).append("*");
		// For example, multiplier 2 gives "skip(2*" followed by the variable name and ")".
		sb.append(buildNameWithSize(numBytes*8)).append(")");
		addHead(sb.toString());
		sb.setLength(0);

		if (align) {
			// If ofs@32 is 6, then 6 % 4 = 2, so the next line emits skip(2).
			addHead("ofs@32 = $offset + 1");
			addHead("((ofs@32 % 4) > 0) -> skip(4 - (ofs@32 % 4))");
		}

		if (postOffset != 0) {
			sb.append("skip(").append(postOffset).append(")");
			addHead(sb.toString());
		}
	}

	private StringBuilder parserCall() {
		StringBuilder sb = new StringBuilder();
		if (argMode == DataFormat.BINARY) {
			// For example, 4 bytes big-endian gives "parse_be@32".
			sb.append(endian == Endian.BIG ? "parse_be@" : "parse_le@");
			sb.append(numBytes*8);
		}
		else switch(numberBase) {
			case HEX:
				sb.append("parse_hex(").append(numBytes).append(")");
				break;
			case DEC:
				sb.append("parse_int(").append(numBytes).append(")");
				break;
			case OCT:
				sb.append("parse_oct(").append(numBytes).append(")");
				break;
			// This returns an empty builder when string mode has no base chosen.
			default:
				break;
		}
		return sb;
	}
}
