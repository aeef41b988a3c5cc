/*
 * Keeps the user's selected drugs in a one-table SQLite database in the app's private data
 * directory, reached through one shared helper. The code column is the primary key, so a drug
 * appears at most once. getDrugs returns the rows sorted by name without regard to case.
 */
package com.quanetix.android.dif;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

import java.util.ArrayList;

/** The drugs the user selected for the interaction check (dif_selected.db). */
public class DIFSelectedDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "dif_selected.db";
	private static DIFSelectedDB instance;

	private DIFSelectedDB(Context context) {
		// Passing the full path as the name places the file in that directory; the schema version
		// is 1.
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
	}

	/**
	 * Synchronized because callers include the refresh executor thread as well as the main thread,
	 * and both must get the same helper.
	 */
	public static synchronized DIFSelectedDB getInstance(Context context) {
		// a new data directory (a new install) gets a new helper
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME))
			instance = new DIFSelectedDB(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE selected (code INTEGER PRIMARY KEY, name TEXT, class TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addDrug(Drug drug) {
		ContentValues cv = new ContentValues();
		cv.put("code", drug.getCode());
		cv.put("name", drug.getName());
		cv.put("class", drug.getDrugClass());
		// Re-adding a code that is already stored is silently skipped, so the first stored name
		// and class are kept.
		getWritableDatabase().insertWithOnConflict("selected", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeDrug(int code) {
		getWritableDatabase().delete("selected", "code = ?", new String[] {String.valueOf(code)});
	}

	public void removeAllDrugs() {
		getWritableDatabase().delete("selected", null, null);
	}

	/** The selected drugs by name. */
	public ArrayList<Drug> getDrugs() {
		ArrayList<Drug> list = new ArrayList<>();
		// The cursor is closed by try-with-resources; the getInt/getString indexes follow the
		// column order of the SELECT.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT code, name, class FROM selected ORDER BY name COLLATE NOCASE", null)) {
			while (c.moveToNext())
				list.add(new Drug(c.getInt(0), c.getString(1), c.getString(2)));
		}
		return list;
	}
}
