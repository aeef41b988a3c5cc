package com.quanetix.android.sync;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** HTTP calls to the server: form posts and GETs that send the account's headers and return the body as text. */
public class HttpConn {
	private static final String TAG = "UB_HttpConn";

	/** Adds a form field; names and values are parallel lists, so a name may repeat. */
	public static void addNV(ArrayList<String> names, ArrayList<String> values, String name, String value) {
		names.add(name);
		values.add(value);
	}

	/** Posts the form fields; returns the body, or "" when the server can't be reached or answers with an error. */
	public static String httpPost(String url, ArrayList<String> names, ArrayList<String> values, boolean useCookies, String customerKey,
			String deviceId, String platform, String creatorId, String partnerId) throws UnknownHostException {
		StringBuilder form = new StringBuilder();
		try {
			for (int i = 0; i < names.size(); i++) {
				if (i > 0)
					form.append('&');
				form.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
			}
			HttpURLConnection c = open(url, customerKey, deviceId, platform, creatorId, partnerId);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			Log.e(TAG, "post " + url + ": " + e);
			return "";
		}
	}

	/**
	 * GETs the URL. On failure returns "Error: " and the reason when errorAsText is set, else null.
	 */
	public static String readUrlToString(String url, boolean useCookies, boolean errorAsText, String customerKey, String deviceId,
			String platform, String creatorId, String partnerId) {
		try {
			return read(open(url, customerKey, deviceId, platform, creatorId, partnerId));
		} catch (IOException e) {
			Log.e(TAG, "get " + url + ": " + e);
			return errorAsText ? "Error: " + (e.getMessage() != null ? e.getMessage() : e.toString()) : null;
		}
	}

	private static HttpURLConnection open(String url, String customerKey, String deviceId, String platform, String creatorId,
			String partnerId) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(60000);
		String[][] headers = {{"X-Customer-Key", customerKey}, {"X-Device-Id", deviceId}, {"X-Platform", platform},
				{"X-Creator-Id", creatorId}, {"X-Partner-Id", partnerId}};
		for (String[] h : headers)
			if (h[1] != null)
				c.setRequestProperty(h[0], h[1]);
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		try {
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code);
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			}
		} finally {
			c.disconnect();
		}
	}
}
