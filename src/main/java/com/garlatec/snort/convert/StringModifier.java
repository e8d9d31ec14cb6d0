package com.garlatec.snort.convert;

import java.util.Deque;
import java.util.List;

/**
 * 
 * Handles distance modifier for rule options. Picks last option added to stack and adds distance modifier to it.
 */
public class StringModifier extends UnknownOption {

	private String argument;
	
	public StringModifier(String keyword, List<String> args, SnortRuleConverter converter) {
		super(keyword, args, converter);
		this.argument = args.get(0);		
			
	}

	@Override
	public void process(Deque<RuleOption> optionDeque) throws OptionException {
		String lastOptionName = optionDeque.getLast().getKeyword();
		
		try{
			// valueOf receives the lowercased keyword, so ContentKind constants must be
			// lowercase or every lookup throws IllegalArgumentException.
			switch(ContentKindSwitchMap.indices[ContentKind.valueOf(lastOptionName.trim().toLowerCase()).ordinal()])
			{
			
			case 1: //digitalopts

						Content original_content = (Content)optionDeque.getLast();
						original_content.setDistance(this.argument);	

				break;
				default:
					// Options other than case 1 ignore the distance silently, unlike depth and
					// offset, which throw.
					break;
				
			}
			
		} catch (IllegalArgumentException o)
		{
			throw new OptionException("Attempt to add modifier " + this.keyword + "to  option: " + lastOptionName + "!");
		}
	}
	
}
