/*
 * Sets a within value on the last option in the deque, but only when that option is content with
 * an earlier pattern to be relative to. ContentOption holds only CONTENT, so any other keyword
 * fails valueOf and surfaces as OptionException. A content option with no earlier pattern raises
 * OptionException as well.
 */
package com.garlatec.snort.convert;

import java.util.Deque;
import java.util.List;

/**
 * 
 * Handles within modifier for rule options. Picks last option added to stack and adds within modifier to it
 * when a previous pattern match is possible.
 */
public class RelativeModifier extends UnknownOption {

	private final String argument;
	
	public RelativeModifier(String keyword, List<String> args, SnortRuleConverter converter) {
		super(keyword, args, converter);
		this.argument = args.get(0);	
	}

	@Override
	public void process(Deque<RuleOption> optionDeque) throws OptionException {		
		String lastOptionName = optionDeque.getLast().getKeyword();

		try{
						
			// Trimming and uppercasing let " content " resolve to CONTENT.
			switch(ContentSwitchMap.indices[ContentOption.valueOf(lastOptionName.trim().toUpperCase()).ordinal()])
			{
			
			case 1: //contentopts				
				
					Content modified_content = (Content)optionDeque.getLast();
					if(modified_content.hasContentBehind())
					{
						modified_content.setWithin(this.argument);
						// With stopFlag nonzero, the within value is already set before this
						// throws.
						if(SnortRuleConverter.stopFlag != 0)
							throw new OptionException("Attempt to add modifier " + this.keyword + " to  option: " + lastOptionName 
									+ " without possible previous pattern match!"); 
					} else
					{
						throw new OptionException("Attempt to add modifier " + this.keyword + " to  option: " + lastOptionName 
								+ " without possible previous pattern match!"); 
					}
					break;
				default:
					break;
			}
		}catch(IllegalArgumentException o)
		{
			throw new OptionException("Attempt to add modifier " + this.keyword + "to  option: " + lastOptionName + "!");
		}
	}
	
}
