/* Stand-in for the payment SDK, a billing service that is not rebuilt. */
package com.ninegame.payment.sdk;

public class SDKError {
	private final String message;

	public SDKError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
