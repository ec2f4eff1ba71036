// Stand-in for the Downjoy SDK (sign-in and billing): an error its dialogs report.
package com.downjoy;

public class DownjoyError {

	private final int code;
	private final String message;

	public DownjoyError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getMErrorCode() {
		return code;
	}

	public String getMErrorMessage() {
		return message;
	}
}
