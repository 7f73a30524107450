/* Stand-in for a key SDK, a service that is not rebuilt. */
package com.ose.a;

import android.content.Context;

public class m {
	private static final m instance = new m();

	public static m getInstance(Context context) {
		return instance;
	}

	public void setKey(String key) {
	}
}
