/*
 * Keeps the search history in one SQLite table whose UNIQUE NOCASE term column makes INSERT OR
 * REPLACE drop an earlier copy of a term and give it a new, higher id, so ordering by id
 * descending lists the newest first. One shared helper is kept and rebuilt when the path of the
 * app's private data directory changes.
 */
package com.quanetix.android.search;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

import java.util.ArrayList;

/** The terms searched (search_history.db): newest first, each term once, ignoring case. */
public class SearchHistoryDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "search_history.db";
	private static SearchHistoryDB instance;

	private SearchHistoryDB(Context context) {
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
	}

	public static synchronized SearchHistoryDB getInstance(Context context) {
		// The path is compared on every call, so a changed data directory gets a new helper on the
		// new file.
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME))
			instance = new SearchHistoryDB(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, term TEXT UNIQUE COLLATE NOCASE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the term as the newest; an earlier copy of it goes. */
	public void addSearchTerm(String term) {
		// Null and blank terms are not stored; others are trimmed, so " abc " and "ABC" count as
		// one term.
		if (term == null || term.trim().isEmpty())
			return;
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO history (term) VALUES (?)", new Object[] {term.trim()});
	}

	public void deleteTableContents() {
		getWritableDatabase().execSQL("DELETE FROM history");
	}

	public int getNumSearchTermsInDB() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "history");
	}

	public ArrayList<String> getSearchTerms() {
		ArrayList<String> terms = new ArrayList<>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT term FROM history ORDER BY id DESC", null)) {
			while (c.moveToNext())
				terms.add(c.getString(0));
		}
		return terms;
	}
}
