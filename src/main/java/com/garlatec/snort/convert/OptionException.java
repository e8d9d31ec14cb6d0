/*
 * Checked exception for an invalid or unsupported rule option argument.
 */
package com.garlatec.snort.convert;

public class OptionException extends Exception {

	public OptionException(Throwable cause) {
		super(cause);
	}

	public OptionException(String message, Throwable cause) {
		super(message, cause);
	}

	public OptionException(String message) {
		super(message);
	}

}
