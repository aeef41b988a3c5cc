package com.quanetix.android.record;

import android.content.Context;

/** Shell until [SAVED] fills it. */
public class HistoryDB {
	public static HistoryDB getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAll() {
		throw new UnsupportedOperationException("gap");
	}
}
