package com.quanetix.android.utility;

import android.app.Activity;
import android.content.Context;

/** Shell until [CORE] fills it. */
public class UBUrl {
	public static void webLaunch(String url, Activity activity, String title) {
		throw new UnsupportedOperationException("gap");
	}

	public static void launchInDeviceBrowser(Context context, String url) {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean launchIfPDF(Context context, String url, boolean external) {
		throw new UnsupportedOperationException("gap");
	}
}
