package com.quanetix.android.sync;

import android.content.Context;

/** Shell until [SYNC] fills it. */
public class LastNotesSyncTime {
	public static LastNotesSyncTime getLastNotesSyncTime(Context arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public long getLastSync() {
		throw new UnsupportedOperationException("gap");
	}

	public void setLastSync(long arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
