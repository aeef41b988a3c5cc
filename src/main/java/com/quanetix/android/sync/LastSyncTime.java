package com.quanetix.android.sync;

import android.content.Context;
import android.content.SharedPreferences;

/** The time of the last successful sync of one kind of data, kept in the app's preferences. */
class LastSyncTime {
	private final SharedPreferences prefs;
	private final String name;

	LastSyncTime(Context context, String name) {
		prefs = context.getSharedPreferences("sync_times", Context.MODE_PRIVATE);
		this.name = name;
	}

	/** 0 when there was none. */
	public long getLastSync() {
		return prefs.getLong(name, 0);
	}

	public void setLastSync(long time) {
		prefs.edit().putLong(name, time).apply();
	}
}
