/*
 * Option with arguments that feeds the converter context: sid sets the rule name, msg sets the
 * comment without its outer quotes, and every keyword but msg adds a note like "sid:100" with its
 * args joined without separators.
 */
package com.garlatec.snort.convert;

import java.util.List;

public class ArgOption extends RuleOption {

	protected String firstArg;

	public ArgOption(String keyname, List<String> args, SnortRuleConverter ctx) {
		super(keyname,args,ctx);
		boolean stop = (SnortRuleConverter.stopFlag!=0);
		if(keyname.equalsIgnoreCase("sid")){
			ctx.setName(args.get(0));
		}
		if(keyname.equalsIgnoreCase("msg")){
			ctx.setComment(args.get(0).substring(1,args.get(0).length()-1));
		}
		firstArg = args.get(0).trim();
		String newNote = keyword + ":";
		if(this.args != null){
			for (String arg: this.args){
				newNote+= arg;
				if(stop) break;
			}
		}
		newNote += "\n";
		if(!keyword.equalsIgnoreCase("msg"))
		getContext().addNote(newNote);
	}
}
