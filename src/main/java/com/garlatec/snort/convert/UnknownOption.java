package com.garlatec.snort.convert;

import java.util.Deque;
import java.util.List;

/**
 * The snort rule unknown option, used for wrong rules.
 * 
 */
public class UnknownOption extends RuleOption {

	public UnknownOption(String keyword, SnortRuleConverter converter) {
		super(keyword, converter);
	}

	public UnknownOption(String keyword, List<String> args, SnortRuleConverter converter) {
		super(keyword, args, converter);
	}

	/** Stub routine for abstract behavior. */
	@Override
	public boolean isByteTest() {
		// Returns true unconditionally; callers testing isByteTest will treat unknown options as
		// byte tests.
		return true;
	}

	/** Not supported for this option; logs an error and throws. */
	public void process(Deque<RuleOption> chain) throws OptionException {
		log.error("Pseudo abstract method called.");
		throw new UnsupportedOperationException();
	}

	/** Reports the unrecognized modifier. */
	@Override
	protected void reset() {
		getContext().addWarning("Urecognized modifier: " + keyword);
	}
}
