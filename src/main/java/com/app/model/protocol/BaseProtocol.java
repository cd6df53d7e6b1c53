/*
 * Base of every parsed answer: Gson fills error and error_reason, and error equal to ErrorNone's
 * value 0 is the success case.
 */
package com.app.model.protocol;

public class BaseProtocol {

	public enum Error {
		ErrorNone(0);

		private final int value;

		Error(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private int error;
	private String error_reason;

	public int getError() {
		return error;
	}

	public String getError_reason() {
		return error_reason;
	}
}
