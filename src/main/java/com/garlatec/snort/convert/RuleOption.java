package com.garlatec.snort.convert;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is the default (and most generic) class for a rule option. Unless some
 * custom behaviour is needed no special classes are derived from
 * RuleOption. toString just returns all known attributes of a rule
 * option.
 */

public class RuleOption {

	protected static final Logger log = Logger.getLogger("com.garlatec.snort.sconv.option");
	
	protected String keyword;
	protected List<String> args;
	protected List<RuleOption> modifiers;
	private boolean enabled = true;
	private SnortRuleConverter context;
	
	// For double-linked list
	protected RuleOption previous = null;
	protected RuleOption next = null;

	protected int sequence;

	public boolean hasNext() {return next!=null;}

	public RuleOption getNext() {
		return next;
	}
	
	public void setNext(RuleOption next) {
		this.next = next;
	}

	public boolean hasPrevious() {return previous!=null;}

	public RuleOption getPrevious() {
		return previous;
	}

	public void setPrevious(RuleOption previous) {
		this.previous = previous;
	}
	
	public boolean isByteTest(){
		return false;
	}

	public boolean isContentMatch(){
		return false;
	}

	/**
	 * Walks forward to the end of the chain, so cost grows with the number of options that follow.
	 */
	public boolean hasContentAhead(){
		return (hasNext() && (getNext().isContentMatch() || getNext().hasContentAhead()));
	}

	/**
	 * Walks back to the start of the chain in the same way.
	 */
	public boolean hasContentBehind(){
		return (hasPrevious() && (getPrevious().isContentMatch() || getPrevious().hasContentBehind() ));
	}
	
	/**
	 * Shared by all instances because it is static.
	 */
	public static boolean strictMode = false;
	
	/** 
	 * @param KeyName The option keyword
	 */
	public RuleOption(String KeyName, SnortRuleConverter ctx) {
		if (log.isDebugEnabled()) {
			log.debug("New Option" + KeyName);
		}
		keyword = KeyName;
		context = ctx;
	}

	/** 
	 * @param KeyName The option keyword
	 * @param args The option's args, could be null
	 */
	public RuleOption(String KeyName, List<String> args, SnortRuleConverter ctx) {
		this.keyword = KeyName;
		this.args = args;
		context = ctx;
	}

	public SnortRuleConverter getContext() {
		return context;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		// With stopFlag set only the first arg and first modifier are printed.
		boolean stop = (SnortRuleConverter.stopFlag!=0);
		StringBuilder retval = new StringBuilder();
		retval.append("{ keyname: ").append(keyword);
		if (args != null && !args.isEmpty()) {
			retval.append("; args: (");
			for (String arg : args) {
				retval.append(arg).append(",");
				if(stop) break;
			}
			retval.append(")");
		}
		if (modifiers != null && !modifiers.isEmpty()) {
			retval.append("; modifiers: (");
			for (RuleOption mod : modifiers) {
				retval.append(mod).append(",");
				if(stop) break;
			}
			retval.append(")");
		}
		retval.append(" }");
		return retval.toString();
	}

	/**
	 * Adds a warning to the context and returns an empty string, so appendUnhandled appends
	 * nothing.
	 */
	public final String reportUnhandled() {

		boolean stop = (SnortRuleConverter.stopFlag!=0);
		String rv = "Unhandled option: " + keyword + ": ";
		if(args!=null) {
			for (String arg: args){
				rv += arg;
				if(stop) break;
			}
		}
		getContext().addWarning(rv + ";");
		return "";
	}
	
	/**
	 * The base version forwards to the next option and throws NullPointerException at the end of
	 * the chain.
	 */
	public RuleOption appendNext(StringBuilder sb ,boolean visited) {
		return getNext().appendNext(sb,true);
	}

	public final StringBuilder appendUnhandled(StringBuilder sb) {
		return sb.append(reportUnhandled());
	}

	protected String buildDefaultName() {
		return buildName("",1);
	}

	protected String buildNameWithSize(int size) {
		return buildName("",size);
	}
	/**
	 * Name pattern is "snort" + abbrev + "_" + rule name + "_" + sequence; for example abbrev "",
	 * name "100", sequence 4 gives "snort_100_4".
	 */
	protected String buildName(String abbrev, int size) {
		StringBuilder retval = new StringBuilder();

		retval.append("snort").append(abbrev).append("_").append(getContext().getName()).append("_").append(getSequence());

		if (size > 1) {
			// Rounds size up to a whole number of bytes, in bits: size 12 gives 16, size 8 gives
			// 8; size 1 or less adds no suffix.
			int byteLen = (size + 7) / 8 * 8;
			retval.append("@").append(byteLen);
		}
		return retval.toString();
	}

	protected int getSequence() {
		return this.sequence;
	}
	// Hook for subclasses; does nothing by default.
	protected void reset(){}
}
