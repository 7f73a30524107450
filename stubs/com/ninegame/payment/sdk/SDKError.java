/* Stand-in for the payment SDK, a billing service that is not rebuilt. */
package com.ninegame.payment.sdk;

public class SDKError {
	private final int code;
	private final String message;

	public SDKError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
