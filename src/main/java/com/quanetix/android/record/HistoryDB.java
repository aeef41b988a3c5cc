/*
 * Keeps one row per opened record in history.db, keyed by the record's key string, so opening a
 * record again replaces its row and its time. getRecords rebuilds the rows newest first as
 * FavMedRecords that carry the stored title and time.
 */
package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The records the user opened, newest first, in history.db. */
public class HistoryDB {
	private final Context context;

	private HistoryDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static HistoryDB getInstance(Context context) {
		return new HistoryDB(context);
	}

	private SQLiteDatabase db() {
		return SavedDB.get(context, "history.db",
				"CREATE TABLE history (key TEXT PRIMARY KEY, catcode INTEGER, code INTEGER, title TEXT, time INTEGER)");
	}

	/** Puts the record at the top of the history. */
	public void addRecord(Record record) {
		// Fills catCode first, so the stored key and catcode are not 0 for a record made without a
		// category.
		record.getCategory(context);
		db().execSQL("INSERT OR REPLACE INTO history VALUES (?, ?, ?, ?, ?)", new Object[] {record.getKeyString(),
				record.getCatCode(), record.id, record.getTitle(context), System.currentTimeMillis()});
	}

	public List<FavMedRecord> getRecords() {
		ArrayList<FavMedRecord> out = new ArrayList<>();
		// rowid orders rows with the same time.
		try (Cursor c = db().rawQuery("SELECT catcode, code, title, time FROM history ORDER BY time DESC, rowid DESC", null)) {
			while (c.moveToNext())
				out.add(new FavMedRecord(context, Record.createRecord(context,
						new RecordUrl(c.getInt(0), c.getInt(1), 0, null).toString(), null, c.getString(2), c.getLong(3))));
		}
		return out;
	}

	public void removeAll() {
		db().delete("history", null, null);
	}
}
