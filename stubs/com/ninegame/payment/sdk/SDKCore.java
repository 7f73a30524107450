/* Stand-in for the payment SDK, a billing service that is not rebuilt: init answers type 100,
 * and a payment is never made here, so pay always answers unpaid. */
package com.ninegame.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SDKCore {
	public static void initSDK(Activity activity, Intent intent, SDKCallbackListener listener) {
		listener.onSuccessful(0, new Response(100));
	}

	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		listener.onErrorResponse(new SDKError("Not paid: " + intent.getStringExtra("app_name")
				+ " (" + intent.getStringExtra("product_id") + ")"));
	}

	public static void exitSDK(Context context) {
	}
}
