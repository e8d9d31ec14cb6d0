package com.garlatec.snort.convert;

import java.util.List;

public class OptionFactory {

	/**
	 * 
	 * @param keyName The option keyword
	 * @param args The option's args. Must not be null.
	 * @param ctx Object that contains the context of options conversion
	 * @throws OptionException
	 */
	public static RuleOption createOption(String keyName, List<String> args,SnortRuleConverter ctx) throws OptionException {

		RuleOption retval;
		// keyName is upper-cased before Keyword.valueOf, so an unknown keyword throws
		// IllegalArgumentException, not OptionException; a null keyName throws
		// NullPointerException.
		too: switch (OptionTypeMap.indices[Keyword.valueOf(keyName.toUpperCase()).ordinal()]) {
			// Cases 1 to 6 all become ArgOption, which reads args.get(0), so args must hold at
			// least one element.
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				retval = new ArgOption(keyName, args, ctx);
				break too;
			case 7:
				retval = new Content(keyName, args, ctx);
				break too;
			// Same class as case 7, but this case also sets context 88.
			case 8:
				retval = new Content(keyName, args, ctx);
				ctx.setContext(88);
				break too;
			case 9:
				retval = new DepthModifier(keyName, args, ctx);
				break too;
			case 10:
				retval = new OffsetModifier(keyName, args, ctx);
				break too;
			case 11:
				retval = new FlowOption(keyName, args, ctx);
				break too;
			// Case 12 keeps the generic RuleOption with its raw args.
			case 12:
				retval = new RuleOption(keyName, args, ctx);
				break too;
			case 13:
				retval = new ListOption(keyName, args, ctx);
				break too;
			case 14:
				retval = new ByteJumpOption(keyName, args, ctx);
				break too;
			case 15:
				retval = new ByteTest(keyName, args, ctx);
				break too;
			case 16:
				retval = new IsDataAt(keyName, args, ctx);
				break too;
			case 17:
				retval = new Pcre(keyName, args, ctx);
				break too;
			case 18:
				retval = new StringModifier(keyName, args, ctx);
				break too;
			case 19:
				retval = new RelativeModifier(keyName, args, ctx);
				break too;
			// Keywords mapped to 20 through 31 are kept as UnknownOption with their args.
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
				retval = new UnknownOption(keyName, args, ctx);
				break too;
		// Mapping 0, including a keyword the map never set, and 32, which only takes no args, end
		// up here.
		default:{
				/*
				 * We have args but no such option or option with args.
				 */
				throw new OptionException("No such class " + keyName + " or should have no args!");
			}
		} // end switch

		return retval;
	}

	/**
	 * 
	 * @param keyName
	 * @param ctx Object that contains the context of options conversion
	 * @throws OptionException
	 */
	public static RuleOption createOptionNoArgs(String keyName, SnortRuleConverter ctx) throws OptionException {

		RuleOption retval;
		too: switch (OptionTypeMap.indices[Keyword.valueOf(keyName.toUpperCase()).ordinal()]) {
			case 32: {
				retval = new UnknownOption(keyName, ctx);
				break too;
			}
		default:{
			throw new OptionException("No such class " + keyName + " or should have args!");
		}
            
		} // end switch

		return retval;
	}
}
