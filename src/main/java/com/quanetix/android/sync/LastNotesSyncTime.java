/*
 * Reads and writes the notes sync time under the key "notes" in sync_times, with a new object on
 * each call.
 */
package com.quanetix.android.sync;

import android.content.Context;

/** When notes last synced. */
public class LastNotesSyncTime extends LastSyncTime {
	private LastNotesSyncTime(Context context) {
		super(context, "notes");
	}

	public static LastNotesSyncTime getLastNotesSyncTime(Context context) {
		return new LastNotesSyncTime(context);
	}
}
