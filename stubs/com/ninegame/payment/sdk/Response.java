/* Stand-in for the payment SDK, a billing service that is not rebuilt: a response of a type
 * (100 for the init answer, 101 for a paid one, which only a test gives). */
package com.ninegame.payment.sdk;

public class Response {
	private final int type;

	public Response(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setMessage(String message) {
	}
}
