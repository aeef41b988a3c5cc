package com.quanetix.android.medline;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quanetix.android.UBActivity;
import com.quanetix.android.sync.HttpConn;
import com.quanetix.android.utility.PropsLoader;

import java.util.function.Consumer;

/** The account's For-you literature service: its address and key, the feeds of saved searches, and calls to it. */
public class ForuProfile {
	private final Context context;
	private final String base;
	private final String key;

	private ForuProfile(Context context) {
		this.context = context.getApplicationContext();
		PropsLoader props = PropsLoader.getProperties(context);
		base = props.getBaseUrl(context) + UBActivity.getMainServletName() + "?";
		key = props.getCustomerKey();
	}

	public static ForuProfile getInstance(Context context) {
		return new ForuProfile(context);
	}

	/** The feed of new citations of a saved search with a feed (MLC), else null. */
	public String getSavedSearchFeedUrl(Context context, SearchData search) {
		return search.getSavableTypeCode() == MedlineDBSavable.SavableTypeCode.MLC ? base + search.getSearchQuery() : null;
	}

	/** The URL of a call to the service ("cmd=..."), with the customer key. */
	public String url(String query) {
		return base + query + "&ck=" + Uri.encode(key);
	}

	/** GETs the URL on another thread and hands the body (null on failure) to done on the main thread. */
	public void get(String url, Consumer<String> done) {
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			String body = HttpConn.readUrlToString(url, false, false, key, UBActivity.getDeviceID(context), UBActivity.getPlatform(context),
					PropsLoader.getCreatorId(context), UBActivity.getPartnerId(context));
			main.post(() -> done.accept(body));
		}).start();
	}
}
