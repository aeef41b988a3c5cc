package com.quanetix.android.sync;

import java.util.ArrayList;

/** Shell until [SYNC] fills it. */
public class HttpConn {
	public static void addNV(ArrayList<String> arg0, ArrayList<String> arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("gap");
	}

	public static String httpPost(String url, ArrayList<String> names, ArrayList<String> values, boolean useCookies, String customerKey,
			String deviceId, String platform, String creatorId, String partnerId) throws java.net.UnknownHostException {
		throw new UnsupportedOperationException("gap");
	}

	public static String readUrlToString(String url, boolean a, boolean b, String customerKey, String deviceId, String platform,
			String creatorId, String partnerId) {
		throw new UnsupportedOperationException("gap");
	}
}
