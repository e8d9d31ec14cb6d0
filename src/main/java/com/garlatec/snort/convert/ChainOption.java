package com.garlatec.snort.convert;

import java.util.LinkedList;
import java.util.List;

/**
 * This class serves as a abstract base class for different rule options that
 * involve different kinds of content matching constructs.
 * <p>
 * The content matches are translated into SGIPS logic such that the later rule
 * options are enabled/disabled based on logical expressions resolving to true
 * or false.
 */
public abstract class ChainOption extends RuleOption {

	/** This stuff is specific for Contents */
	protected boolean relative;

	protected LinkedList<String> heads = new LinkedList<String>();
	protected StringBuilder regexpBody = new StringBuilder();
	protected LinkedList<String> leftParts = new LinkedList<String>();
	protected LinkedList<String> rightParts = new LinkedList<String>();
	protected StringBuilder closers = new StringBuilder();
	protected StringBuilder comment = new StringBuilder();

	/**
	 * Every chain element takes the next sequence number from the context and keeps it.
	 */
	public ChainOption(String keyword, List<String> args, SnortRuleConverter context) {
		super(keyword, args, context);
		this.sequence = context.nextSequence();
	}

	protected boolean isRelative() { return this.relative; }
	public void setRelative(boolean flag) { this.relative = flag; }

	protected void addHead(String head) { heads.add(head); }
	protected void addLeft(String l) { leftParts.add(l); }
	protected void addRight(String r) { rightParts.add(r); }
	/**
	 * Skips options that are not content matches; returns null when none follows.
	 */
	protected ChainOption findNext() {
		RuleOption option = getNext();
		while (option != null && !option.isContentMatch()) {
			option = option.getNext();
			if (SnortRuleConverter.stopFlag != 0) break;
		}
		return (ChainOption)option;
	}

	/**
	 * Same walk backwards; null when no earlier content match exists.
	 */
	protected ChainOption findPrevious() {
		RuleOption option = getPrevious();
		while (option != null && !option.isContentMatch()) {
			option = option.getPrevious();
			if (SnortRuleConverter.stopFlag != 0) break;
		}
		return (ChainOption)option;
	}

	/**
	 * This method returns the first option after this content chain that is
	 * not part of the this content chain.
	 *  
	 * @param sb
	 * @param depthUsed is depth parameter used within this element/chain
	 * @return next RuleOption after this chain
	 */
	@Override
	public final RuleOption appendNext(StringBuilder sb, boolean depthUsed) {
		// regexpOpen tracks whether a regexp( block is open in the output, starting from the
		// caller's state.
		boolean regexpOpen = depthUsed;

		if (heads.size() > 0) {

			// Heads must be resolved with ofs@size = $offset and $offset++

			if (regexpOpen) {
				// we must start evaluation again for heads
				sb.append("(?[");
				// Closers are prepended so they close in reverse opening order, e.g. "(?[" then
				// "regexp(" gives ")])".
				closers.insert(0, "])");
				regexpOpen = false;
			}
			int position = 0;
			for (String h : heads) {
				sb.append(h);
				if (++position < heads.size())
					sb.append(", ");
				if (SnortRuleConverter.stopFlag != 0) break;
			}
		}

		if (regexpBody.length() > 0) {
			// now we have only processed heads so far which do not
			// need bracketing so we can safely skip the depth check

			if (regexpOpen == false) {

				// This if statement starts a new evaluation phase!
				// No need to process this in depth if nothing goes past...

				// This block is needed because there may be a depth
				// construct in here even if there is nothing to process
				// in the actual regexp block

				if (heads.size() > 0)
					sb.append(", ");
				sb.append("regexp(");
				closers.insert(0, ")");
				regexpOpen = true;
			}
			sb.append(regexpBody);
		}

		if (this.hasContentAhead()) {

			if ((leftParts.size()>0 || rightParts.size()>0) && regexpOpen) {
			// Synprot is not like if conditions: you cannot set virtual state
			// outside/before synexpression evaluation (parentesis)
			// so if some synprots are pending there should be always
			// proper depth blocks around them
				sb.append("(?[");
				closers.insert(0, "])");
				regexpOpen = false;
			}
			if (leftParts.size() > 0) {
				int position = 0;
				for (String l : leftParts) {
					sb.append(l);
					if (++position < leftParts.size())
						sb.append("&&");
					if (SnortRuleConverter.stopFlag != 0) break;
				}
				sb.append("->");
			}
			int position = 0;
			for (String r : rightParts) {
				sb.append(r);
				if (++position < rightParts.size())
					sb.append(", ");
				if (SnortRuleConverter.stopFlag != 0) break;
			}

			// now it is time to decide the next action:
			// do we return the next element or emit a
			// [ ignore ] to skip several items?

			if (this.findNext().isRelative() == true) {
				if (comment.length()>0)
					sb.append("     #").append(comment).append("\n");
				RuleOption ret = this.findNext().appendNext(sb, regexpOpen);
				sb.append("])");
				return ret;
			}
			else {
				sb.append(", ignore")
				.append(closers)
				.append("     #").append(comment).append("\n");
				return this.findNext();
			}
		}
		else {
			// no contents ahead so this is the last block re Contents
			// just add all items
			sb.append("     #").append(comment).append("\n");

			// Last content match: pending parts become the context's antecedents and consequents
			// before the final pattern is built.
			for (String x : leftParts) {
				getContext().addAntecedent(x);
				if (SnortRuleConverter.stopFlag != 0) break;
			}
			for (String y : rightParts) {
				getContext().addConsequent(y);
				if (SnortRuleConverter.stopFlag != 0) break;
			}

			sb.append(getContext().buildPattern(regexpOpen));
			sb.append(closers);
			// Returning null ends the chain walk.
			return null;
		}

	}

	/**
	 * Marks this option as a stop for findNext and findPrevious.
	 */
	@Override
	public boolean isContentMatch() {
		return true;
	}
}
