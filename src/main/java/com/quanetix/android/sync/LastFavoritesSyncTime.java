/*
 * Reads and writes the favorites sync time under the key "favorites" in sync_times, with a new
 * object on each call.
 */
package com.quanetix.android.sync;

import android.content.Context;

/** When favorites last synced. */
public class LastFavoritesSyncTime extends LastSyncTime {
	private LastFavoritesSyncTime(Context context) {
		super(context, "favorites");
	}

	public static LastFavoritesSyncTime getLastFavoritesSyncTime(Context context) {
		return new LastFavoritesSyncTime(context);
	}
}
