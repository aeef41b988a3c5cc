package com.quanetix.android.medline;

import android.app.Activity;
import android.content.Context;

/** Shell until [MEDLINE] fills it. */
public class ForuProfile {
		public static ForuProfile getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public String getSavedSearchFeedUrl(Context arg0, SearchData arg1) {
		throw new UnsupportedOperationException("gap");
	}
}
