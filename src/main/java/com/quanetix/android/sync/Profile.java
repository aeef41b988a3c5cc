package com.quanetix.android.sync;

import android.content.Context;

/** Shell until [SYNC] fills it. */
public class Profile {
	public static boolean isValidJSONObject(String arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public static void setCatsAndJournals(Context arg0, String arg1, CatsSyncDB arg2) {
		throw new UnsupportedOperationException("gap");
	}
}
