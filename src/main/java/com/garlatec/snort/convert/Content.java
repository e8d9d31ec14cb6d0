package com.garlatec.snort.convert;

import java.util.List;

/**
 * A class representing binary content in snort rule.
 * 
 */
public final class Content extends StringOption {
	/** The depth from the start of the packet */
	private String depth = null;

	/** The byte offset */
	private String offset = null;

	/** The relative (after) */
	private String distance = null;

	/** Inexact relative (somewhere after) */
	private String within = null;

	/** Detect case insensitive patterns? */
	private boolean nocase = false;

	/** The pattern split to handle the hex prefixed strings */
	private String[] segments;

	/** Creates new content option */
	public Content(String name, List<String> args, SnortRuleConverter converter) {
		super(name, args, converter);

		// Splitting on "|" alternates segments: even indexes are text and odd ones are hex. For
		// example, "ab|0D 0A|cd" gives ["ab","0D 0A","cd"].
		segments = value.split("\\|");

		if (negated) {
			comment.append("#!content:");
		} else {
			comment.append("#content:\"");
		}
		comment.append(value);
		comment.append("\"");
	}

	//
	// Getters and setters for content option properties and modifiers.
	//
	/** If the modifier <b>depth</b> is set for this pattern. */
	public boolean hasDepth() {
		return depth != null;
	}

	/** The depth modifier for this pattern. */
	public String getDepth() {
		return depth;
	}

	/** Set the <b>depth</b> modifier for this pattern. */
	public void setDepth(String depth) {
		if (hasDepth()) {
			getContext().addWarning("Second depth modifier, will overwite previous!");
		}

		if (hasDistance() || hasWithin()) {
			getContext().addWarning("Mixing relative and non-relative modifiers!");
		}

		this.depth = depth;

		comment.append(", depth: ");
		comment.append(depth);
	}

	/** If the modifier <b>distance</b> is set for this pattern. */
	public boolean hasDistance() {
		return distance != null;
	}

	/** The distance modifier for this pattern. */
	public String getDistance() {
		return distance;
	}

	/** Sets the <b>distance</b> modifier for this pattern. */
	public void setDistance(String distance) {
		if (hasDistance()) {
			getContext().addWarning("Second distance modifier, will overwite previous!");
		}

		if (hasDepth() || hasOffset()) {
			getContext().addWarning("Mixing relative and non-relative modifiers!");
		}

		this.distance = distance;
		setRelative(true);

		comment.append(", distance: ");
		comment.append(distance);
	}

	/** If the <b>nocase</b> modifier is set for this pattern. */
	public boolean isNocase() {
		return nocase;
	}

	/** Sets the <b>nocase</b> modifier for this pattern. */
	public void setNocase(boolean value) {
		nocase = value;
		comment.append(", nocase");
	}

	/** If the <b>offset</b> modifier is set for this pattern. */
	public boolean hasOffset() {
		return offset != null;
	}

	/** The offset modifier for this pattern. */
	public String getOffset() {
		return offset;
	}

	/** Sets the <b>offset</b> modifier for this pattern. */
	public void setOffset(String offset) {
		if (hasOffset()) {
			getContext().addWarning("Second offset modifier, will overwite previous!");
		}

		if (hasWithin() || hasDistance()) {
			getContext().addWarning("Mixing relative and non-relative modifiers!");
		}

		this.offset = offset;

		comment.append(", offset: ");
		comment.append(offset);
	}

	/** If the within modifier is set for this pattern. */
	public boolean hasWithin() {
		return within != null;
	}

	/** The within modifier for this pattern. */
	public String getWithin() {
		return within;
	}

	/**
	 * Sets the modifier within for this pattern.
	 * 
	 * @param value
	 *            the value of <b>within</b> modifier.
	 */
	public void setWithin(final String value) {
		if (hasWithin()) {
			getContext().addWarning("Second offset modifier, will overwite previous!");
		}

		if (hasDepth() || hasOffset()) {
			getContext().addWarning("Mixing relative and non-relative modifiers!");
		}

		within = value;
		setRelative(true);

		comment.append(", within: ");
		comment.append(value);
	}

	/**
	 * Indicates the extended relative pattern match is in place.
	 * 
	 * @return true if the option is relative
	 */
	public boolean isRelativeMatch() {
		// Relative only when another content follows and at least one positional modifier is set.
		return (hasContentAhead() && (hasDepth() || hasDistance() || hasOffset() || hasWithin()));
	}

	/**
	 * Converts mixed hex/ascii pattern into regexp format.
	 * 
	 * @return a StringBuilder containing regular expression
	 */
	public StringBuilder toHexPattern() {
		StringBuilder regexp = new StringBuilder();

		// Check if the option is case-insensitive, if yes switch to regexp
		// insensetive mode
		if (!this.isEnabled()) {
			regexp.append("(?i)");
		}

		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() == 0)
				continue;

			if (i % 2 == 0) {
				// Even segments are plain text, regexp meta characters are
				// escaped
				regexp.append(segments[i].replaceAll("([\\\\\\|\\)\\(\\]\\[\\^\\-\\+\\*\\?\\.\\#])", "\\\\$1")
						.replaceAll(" ", "\\\\\\x20"));
			} else {
				// Odd segments are hex bytes
				String[] array = segments[i].split(" ");
				for (String string : array) {
					// Unspaced hex runs are cut into byte pairs. For example, "0D0A" gives
					// \x0D\x0A; a trailing odd character is dropped.
					if (string.length() > 2) {

						for (int k = 0; k <= string.length() - 2; k += 2) {
							regexp.append("\\x");
							regexp.append(string.substring(k, (k + 2)));
						}
					} else {
						regexp.append("\\x");
						regexp.append(string);
					}
				}
			}
		}

		// Resume the regexp sensetive mode for match
		if (!this.isEnabled()) {
			regexp.append("(?-i)");
		}

		return regexp;
	}

	/**
	 * Returns the next option when it is a Content.
	 */
	private Content nextContent() {
		return (hasContentAhead() && getNext() instanceof Content) ? (Content) getNext() : null;
	}

	/**
	 * The helper routine for adding bounds (maximum limits) to temporary
	 * variable, such that address values will be in the range permitted by
	 * earlier content options.
	 * 
	 * @param value
	 *            the value of upper address limit to use
	 * @param optimized
	 *            if the limit may be applied only to matched patterns (over
	 *            entire neighborhood).
	 */
	private void addOffsetLimit(final String value, final boolean optimized) {
		StringBuilder condition = new StringBuilder();

		// When distance is non-zero, the offset is measured from the stored 32-bit start variable
		// rather than from the packet start.
		condition.append("($offset");
		if (getDistance() != null && !getDistance().equals("0")) {
			condition.append(" - ").append(buildNameWithSize(32));
		}
		condition.append(" < ").append(value).append(")");

		addLeft(condition.toString());

		// The temporary match variable is declared so that the match result
		// can be determined.

		if (optimized) {
			addRight(buildName("_match", 1) + " = 1");

			// Negated match tests the temporary variable the other way
			if (negated) {
				getContext().addAntecedent("(" + buildName("_match", 1) + " != 1)");
				return;
			}

			getContext().addAntecedent("(" + buildName("_match", 1) + " == 1)");
		}
	}

	/** Builds the pattern and conditions for this option. */
	@Override
	protected void reset() {
		// Without a relative modifier, the pattern may start anywhere, so ".*" is prepended.
		if (!isRelative())
			regexpBody.append(".*");
		regexpBody.append(toHexPattern());

		//
		// The branch deals with the relative conditions (distance and within).
		//
		if (hasPrevious() && getPrevious() instanceof ChainOption) {
			final ChainOption prev = (ChainOption) getPrevious();
			//
			// The distance modifier is simply handled by skipping the given
			// number of bytes prior to packet scanning.
			//
			if (getDistance() != null) {
				addHead("skip(" + getDistance() + ")");
			}

			//
			// The match area for the within condition is not known in
			// advance, so temporary variables are used to find it and the
			// match result is returned in the _match variable.
			//
			if (getWithin() != null) {
				if (hasContentAhead()) {
					addHead(buildNameWithSize(32) + " = $offset");
					addOffsetLimit(getWithin(), true);
				} else {
					// With no following content, within becomes a direct distance check against
					// the previous option's saved offset.
					getContext().addAntecedent("($offset - " + prev.buildNameWithSize(32) + " < " + getWithin() + ")");
				}
			}
		}

		// The branch dealing with depth pattern option
		if (getDepth() != null) { // Depth given as option ?
			// Depth is measured from the offset. For example, offset 4 with depth 10 limits
			// matches to $offset < 14. Non-numeric values throw NumberFormatException.
			int requested = Integer.parseInt(getDepth());
			if (getOffset() != null) { // offset also specified
				requested = Integer.parseInt(getOffset()) + requested;
			}

			// If this option is followed by another content option, then
			// the limit is applied through the temporary match variable.

			if (hasContentAhead()) {
				addOffsetLimit(String.valueOf(requested), true);
			} else {
				getContext().addAntecedent("($offset < " + requested + ")");
			}
		}

		// now we deal with offset parameter
		if (getOffset() != null) {
			StringBuilder condition = new StringBuilder();
			condition.append("($offset >=").append(getOffset()).append(")");
			addLeft(condition.toString());
		}
	}
}
