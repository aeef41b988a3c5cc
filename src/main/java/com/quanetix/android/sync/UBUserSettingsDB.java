/*
 * Wraps a SQLite file in the app's data directory that holds one settings table. getInstance keeps
 * one helper per process and replaces it when the data directory changes, and subclasses reuse the
 * schema and queries under another file name.
 */
package com.quanetix.android.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

import java.util.ArrayList;

/** The user's own settings (user_settings.db): settings(type, name, value), one value per type and name. */
public class UBUserSettingsDB extends SQLiteOpenHelper {
	private static UBUserSettingsDB instance;

	protected UBUserSettingsDB(Context context, String fileName) {
		// The path is the data directory plus the file name, at schema version 1.
		super(context, UBActivity.getAppPrivateDataDir(context) + fileName, null, 1);
	}

	public static synchronized UBUserSettingsDB getInstance(Context context) {
		if (instance == null || !instance.isAt(context, "user_settings.db")) {
			if (instance != null)
				instance.close();
			// The application context keeps the singleton from holding an activity.
			instance = new UBUserSettingsDB(context.getApplicationContext(), "user_settings.db");
		}
		return instance;
	}

	/** Whether this helper's file is the named one of the current data directory. */
	protected boolean isAt(Context context, String fileName) {
		return getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + fileName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The (type, name) primary key allows one row per pair, which set relies on to replace
		// values.
		db.execSQL("CREATE TABLE IF NOT EXISTS settings (type INTEGER, name TEXT, value TEXT, PRIMARY KEY (type, name))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The settings of a type, all of them when name is null. */
	public ArrayList<UBUserSetting> getSettingsOfTypeAndName(int type, String name) {
		ArrayList<UBUserSetting> list = new ArrayList<>();
		// With type 2 and name "x" this runs WHERE type = ? AND name = ? with args {"2", "x"};
		// rows come in rowid order.
		String sql = "SELECT type, name, value FROM settings WHERE type = ?" + (name == null ? "" : " AND name = ?") + " ORDER BY rowid";
		String[] args = name == null ? new String[] {String.valueOf(type)} : new String[] {String.valueOf(type), name};
		// try-with-resources closes the cursor even if reading throws.
		try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext())
				list.add(new UBUserSetting(c.getInt(0), c.getString(1), c.getString(2)));
		}
		return list;
	}

	public String getValue(UBUserSetting.UserSettingType type, String name) {
		ArrayList<UBUserSetting> list = getSettingsOfTypeAndName(type.ordinal(), name);
		// Null when no row matches; with a name there is at most one row.
		return list.isEmpty() ? null : list.get(0).getValue();
	}

	public void set(int type, String name, String value) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("name", name);
		cv.put("value", value);
		// CONFLICT_REPLACE overwrites the value of an existing (type, name) row instead of
		// failing.
		getWritableDatabase().insertWithOnConflict("settings", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Removes the settings of a type, all of them when name is null. */
	public void remove(int type, String name) {
		if (name == null)
			getWritableDatabase().delete("settings", "type = ?", new String[] {String.valueOf(type)});
		else
			getWritableDatabase().delete("settings", "type = ? AND name = ?", new String[] {String.valueOf(type), name});
	}
}
