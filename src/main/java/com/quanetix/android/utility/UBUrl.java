package com.quanetix.android.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.WebActivity;

/** Opening web addresses: in the app's web screen, in the device's browser, or as a PDF. */
public class UBUrl {
	private UBUrl() {
	}

	/** Shows the page in the app's web screen under the given title. */
	public static void webLaunch(String url, Activity activity, String title) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra(UBActivity.IntentExtraField.url.name(), url);
		intent.putExtra(UBActivity.IntentExtraField.use_app_bar.name(), true);
		intent.putExtra(UBActivity.IntentExtraField.app_bar_title.name(), title);
		intent.putExtra(UBActivity.IntentExtraField.use_back_arrow.name(), true);
		activity.startActivity(intent);
	}

	private static boolean view(Context context, Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e("ub-url", "no app for " + uri + ": " + e);
			return false;
		}
	}

	public static void launchInDeviceBrowser(Context context, String url) {
		view(context, Uri.parse(url), null);
	}

	/** Opens the address in a PDF viewer when it names a PDF file; false when it does not. */
	public static boolean launchIfPDF(Context context, String url, boolean external) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null || !path.toLowerCase().endsWith(".pdf"))
			return false;
		view(context, uri, "application/pdf");
		return true;
	}
}
