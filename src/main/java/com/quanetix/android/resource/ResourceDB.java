/*
 * Opens resources.db in the app's private data directory through one shared SQLiteOpenHelper and
 * reads single rows of its resources table as ResourceRec objects. Callers get the helper from
 * getResourceDB, which replaces it when the data directory path no longer matches. Every lookup
 * goes through getOne, which runs one parameterized query and returns the lowest-id matching row
 * or null.
 */
package com.quanetix.android.resource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

/**
 * The synced resources (resources.db): one row per resource, with its type, an extra text (a
 * category name, a base URL, ...) and a blob.
 */
public class ResourceDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "resources.db";
	/**
	 * The order here fixes the indexes that getOne reads: 0 is id, 1 type, 2 extra and 3 blob.
	 */
	private static final String COLUMNS = "id, type, extra, blob";

	private static ResourceDB instance;

	private ResourceDB(Context context) {
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
	}

	public static synchronized ResourceDB getResourceDB(Context context) {
		// a new data directory (a new install) gets a new helper
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME)) {
			// The old helper is closed before it is replaced, so its open database is not left
			// behind.
			if (instance != null)
				instance.close();
			instance = new ResourceDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS resources (id INTEGER PRIMARY KEY, type TEXT, extra TEXT, blob BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ResourceRec getOne(String where, String... args) {
		// The where text is pasted into the SQL, so the shown callers pass only fixed text with ?
		// placeholders and put the values in args; ORDER BY id LIMIT 1 picks the lowest id when
		// several rows match.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM resources WHERE " + where + " ORDER BY id LIMIT 1", args)) {
			return c.moveToFirst() ? new ResourceRec(c.getInt(0), c.getString(1), c.getString(2), c.getBlob(3)) : null;
		}
	}

	public ResourceRec getResourceByID(Context context, int id) {
		return getOne("id = ?", String.valueOf(id));
	}

	public ResourceRec getResourceByType(Context context, String type) {
		return getOne("type = ?", type);
	}

	public ResourceRec getResourceByExtra(Context context, String extra, String type) {
		return getOne("extra = ? AND type = ?", extra, type);
	}
}
