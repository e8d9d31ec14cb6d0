package com.garlatec.snort.convert;

import java.util.List;

/**
 * The flowbits option. Only noalert can be written into the pattern; the actions that keep
 * state across packets are reported as unhandled.
 */
public class ListOption extends RuleOption {

	public ListOption(String keyword, List<String> args, SnortRuleConverter context) {
		super(keyword, args, context);
		FlowbitAction action;
		try {
			// Only the word before the first comma names the action, and unknown words become
			// INVALID instead of throwing.
			action = FlowbitAction.valueOf(args.get(0).split(",")[0].trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			action = FlowbitAction.INVALID;
		}
		switch (FlowbitActionSwitchMap.indices[action.ordinal()]) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			reportUnhandled();
			break;
		case 6:
			// This makes noalert end the pattern in ignore rather than sid().
			context.setSidEnabled(false);
			break;
		default:
			context.addWarning("Unrecognized flowbits action:" + args.get(0));
			break;
		}
	}
}
