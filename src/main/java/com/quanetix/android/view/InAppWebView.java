package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/** Shell until [LINKS] fills it. */
public class InAppWebView {
	public InAppWebView(Context context, String url, String title, boolean a, String b, boolean c, boolean d, Handler e) {
		throw new UnsupportedOperationException("gap");
	}

	public View getView() {
		throw new UnsupportedOperationException("gap");
	}
}
