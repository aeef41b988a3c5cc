/*
 * Parses a record link either from the viewdb scheme through Android's Uri or from a bare code
 * with an optional #anchor, and toString rebuilds the scheme form. In the scheme form the host is
 * the category, the id and page query parameters give code and page, and the fragment gives the
 * anchor. Numbers that are missing or do not parse fall back to defaults rather than throwing.
 */
package com.quanetix.android.record;

import android.net.Uri;

/**
 * A link to a record: viewdb://catcode?id=code[&page=n][#anchor], or a bare record code. The
 * category code is 0 when the link does not name it.
 */
public class RecordUrl {
	public static final String SCHEME = "viewdb";

	private int catCode;
	private int code = -1;
	private int page;
	private String anchor;

	public RecordUrl(String url) {
		url = url.trim();
		if (url.startsWith(SCHEME + ":")) {
			Uri uri = Uri.parse(url);
			catCode = parseInt(uri.getHost(), 0);
			code = parseInt(uri.getQueryParameter("id"), -1);
			page = parseInt(uri.getQueryParameter("page"), 0);
			anchor = uri.getFragment();
		} else {
			// The anchor is split off before parsing, or "12#top" would fail to parse and give -1;
			// here it gives code 12 and anchor "top".
			int hash = url.indexOf('#');
			if (hash != -1) {
				anchor = url.substring(hash + 1);
				url = url.substring(0, hash);
			}
			code = parseInt(url, -1);
		}
	}

	public RecordUrl(int code, int page) {
		this.code = code;
		this.page = page;
	}

	public RecordUrl(int catCode, int code, int page, String anchor) {
		this.catCode = catCode;
		this.code = code;
		this.page = page;
		this.anchor = anchor;
	}

	private static int parseInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int getCatCode() {
		return catCode;
	}

	public int getCode() {
		return code;
	}

	public int getPage() {
		return page;
	}

	public String getAnchor() {
		return anchor;
	}

	@Override
	public String toString() {
		return SCHEME + "://" + catCode + "?id=" + code + (page > 0 ? "&page=" + page : "")
				+ (anchor != null && !anchor.isEmpty() ? "#" + anchor : "");
	}
}
