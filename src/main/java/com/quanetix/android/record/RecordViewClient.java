package com.quanetix.android.record;

import android.content.Context;
import android.webkit.WebViewClient;

/** Shell until [INDEX] fills it. */
public class RecordViewClient extends WebViewClient {
	public static void handleSearchDBClick(String url, Context context) {
		throw new UnsupportedOperationException("gap");
	}
}
