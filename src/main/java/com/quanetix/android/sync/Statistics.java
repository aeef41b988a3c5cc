/*
 * Counts media opens in stats.db, creating the table on first use, with one row per category,
 * version, record, type and name.
 */
package com.quanetix.android.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.UBActivity;

/** Counts how often media files are opened, per category, version, record and file (stats.db; kept on the device). */
public class Statistics {
	public enum MediaType {
		pdf, dxf, dwg, audio, video
	}

	public void incrementMediaStat(Context context, int catCode, int catVersion, int recordCode, String mediaType, String name) {
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UBActivity.getAppPrivateDataDir(context) + "stats.db", null)) {
			db.execSQL("CREATE TABLE IF NOT EXISTS media_stats (catcode INTEGER, version INTEGER, code INTEGER, type TEXT, name TEXT,"
					+ " count INTEGER, PRIMARY KEY (catcode, version, code, type, name))");
			Object[] key = {catCode, catVersion, recordCode, mediaType, name};
			// The insert adds the row with count 0 only when the key is new, so the update always
			// finds a row to raise: the first open ends at 1, the third at 3.
			db.execSQL("INSERT OR IGNORE INTO media_stats VALUES (?, ?, ?, ?, ?, 0)", key);
			db.execSQL("UPDATE media_stats SET count = count + 1 WHERE catcode = ? AND version = ? AND code = ? AND type = ? AND name = ?", key);
		}
	}
}
