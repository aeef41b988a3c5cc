package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** One SQLite file of saved items (favorites, notes, history), one helper per file path. */
public class SavedDB extends SQLiteOpenHelper {
	/** Keys removed by the user and when, for the next sync. */
	public static final String DELETED = "CREATE TABLE deleted (key TEXT PRIMARY KEY, time INTEGER)";

	private static final Map<String, SavedDB> helpers = new HashMap<>();
	private final String[] create;

	private SavedDB(Context context, String path, String[] create) {
		super(context, path, null, 1);
		this.create = create;
	}

	/** The file's database in the app's data directory, made with the given tables if new. */
	public static synchronized SQLiteDatabase get(Context context, String name, String... create) {
		String path = UBActivity.getAppPrivateDataDir(context) + name;
		SavedDB helper = helpers.get(path);
		if (helper == null)
			helpers.put(path, helper = new SavedDB(context.getApplicationContext(), path, create));
		return helper.getWritableDatabase();
	}

	/** The first column of each row. */
	public static ArrayList<String> strings(SQLiteDatabase db, String sql, String... args) {
		ArrayList<String> out = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}

	/** Records that the user removed key now. */
	public static void markDeleted(SQLiteDatabase db, String key) {
		db.execSQL("INSERT OR REPLACE INTO deleted VALUES (?, ?)", new Object[] {key, System.currentTimeMillis()});
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : create)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
