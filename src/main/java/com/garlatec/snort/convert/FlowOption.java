/*
 * Records each comma-separated flow keyword as a FlowDirection event on the converter.
 */
package com.garlatec.snort.convert;

import java.util.List;

public class FlowOption extends RuleOption {
	
	public FlowOption(String keyword, List<String> args, SnortRuleConverter context) {
		super(keyword, args, context);
		for (String arg : args.get(0).split(",")) {
			try {
				context.addEvent(FlowDirection.valueOf(arg.trim().toUpperCase()));
			} catch (Exception e) {
				// valueOf throws for an unknown name, and the loop then moves on to the next
				// value.
				context.addWarning("Unrecognized flow parameter:" + arg);
				log.error("Flow: direction parse failed: " + arg + ". " + e.getMessage(), e);
			}
			if (SnortRuleConverter.stopFlag != 0) break;
		}
	}

}
