/*
 * Attaches a depth value to the option most recently pushed onto the deque, but only when that
 * option's keyword maps to case 1 of KeywordKindSwitchMap, and records a warning on the context
 * when it does.
 */
package com.garlatec.snort.convert;

import java.util.Deque;
import java.util.List;

/**
 * 
 * Handles depth modifier for rule options. Picks last option added to stack and adds depth modifier to it.
 */
public class DepthModifier extends UnknownOption {

	private final String argument;
	
	public DepthModifier(String keyword, List<String> args, SnortRuleConverter converter) {
		super(keyword, args, converter);
		this.argument = args.get(0);	
	}

	@Override
	public void process(Deque<RuleOption> optionDeque) throws OptionException {		
		String lastOptionName = optionDeque.getLast().getKeyword();

		try{
			// An unknown keyword makes valueOf throw IllegalArgumentException, which is rethrown
			// below as OptionException; an empty deque makes getLast throw NoSuchElementException.
			switch(KeywordKindSwitchMap.indices[KeywordKind.valueOf(lastOptionName.trim().toUpperCase()).ordinal()])
			{
			
			case 1: //contentopts	
					Content modified_content = (Content)optionDeque.getLast();
					modified_content.setDepth(this.argument);
					getContext().addWarning("Used depth modifier referencing packet boundry, which is not supported by SGIPS. Please revise the rule.");
					// With stopFlag nonzero, the depth and the warning are already applied before
					// this throws.
					if(SnortRuleConverter.stopFlag != 0)
						throw new OptionException("Adding Depth modifier to" + lastOptionName);
					break;
				default:
					throw new OptionException("Adding Depth modifier to" + lastOptionName);
			}
		}catch(IllegalArgumentException o)
		{
			throw new OptionException("Attempt to add modifier " + this.keyword + "to  option: " + lastOptionName + "!");
		}
	}
	
}
