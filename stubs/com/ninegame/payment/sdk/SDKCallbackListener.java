/* Stand-in for the payment SDK, a billing service that is not rebuilt. */
package com.ninegame.payment.sdk;

public interface SDKCallbackListener {
	void onSuccessful(int responseFlag, Response response);

	void onErrorResponse(SDKError error);
}
