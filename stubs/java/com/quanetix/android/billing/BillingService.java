// Stand-in for the app store's billing service, which cannot be had here: nothing is ever bought.
package com.quanetix.android.billing;

import android.content.Context;

public final class BillingService {
	private BillingService() {
	}

	/** Asks the store to buy the product; the stand-in always answers "not bought". */
	public static boolean purchase(Context context, String productId) {
		return false;
	}
}
