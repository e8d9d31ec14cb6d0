/*
 * Attaches an offset value to the option most recently pushed onto the deque, but only when that
 * option's keyword maps to case 1 of KeywordKindSwitchMap, and adds a warning to the context when
 * it does.
 */
package com.garlatec.snort.convert;

import java.util.Deque;
import java.util.List;

/**
 * Handles offset modifier for rule options. Picks last option added to stack and adds offset modifier to it.
 */
public class OffsetModifier extends UnknownOption {

	/**
	 * Holds the first constructor argument; an empty args list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	String argument;
	
	public OffsetModifier(String keyword, List<String> args, SnortRuleConverter converter) {
		super(keyword, args, converter);
		argument = args.get(0);
	}

	@Override
	public void process(Deque<RuleOption> optionDeque) throws OptionException {
		String lastOptionName = optionDeque.getLast().getKeyword();
			
		try{	
			switch(KeywordKindSwitchMap.indices[KeywordKind.valueOf(lastOptionName.trim().toUpperCase()).ordinal()])
			{
			
			case 1: //contentopts	
					Content modified_content = (Content)optionDeque.getLast();
					modified_content.setOffset(this.argument);
					getContext().addWarning("Used offset modifier referencing packet boundry, which is not supported by SGIPS. Please revise the rule.");
					// With stopFlag nonzero, the offset and the warning are already applied before
					// this throws.
					if(SnortRuleConverter.stopFlag != 0)
						throw new OptionException("Adding Offset modifier to" + lastOptionName );
					break;
				default:
					throw new OptionException("Adding Offset modifier to" + lastOptionName );
			}
		}catch(IllegalArgumentException o)
		{
			throw new OptionException("Attempt to add modifier " + this.keyword + "to  option: " + lastOptionName + "!");
		}
	}
	
}
