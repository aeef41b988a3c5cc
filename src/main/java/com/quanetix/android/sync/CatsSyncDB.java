/*
 * Syncs a profile's categories in two steps. load first downloads each content or dif category as
 * SQL text, runs it into a fresh cat_N.db in the data directory and reports progress per category.
 * Only after all of them succeed does it replace the rows of cats.db in one transaction. setCats
 * should come before load; with an empty list, load only clears cats.db.
 */
package com.quanetix.android.sync;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/** Writes the profile's categories into cats.db and each content category's content from the server into cat_N.db. */
public class CatsSyncDB {
	private final Context context;
	private final String dataDir;
	private final String creatorId;
	private final boolean ok;
	private JSONArray cats = new JSONArray();

	public CatsSyncDB(Context context, String dataDir, String creatorId, String packageName) {
		this.context = context;
		this.dataDir = dataDir;
		this.creatorId = creatorId;
		// ok is true when the directory exists or could be made; a null dataDir gives false.
		ok = dataDir != null && (new File(dataDir).isDirectory() || new File(dataDir).mkdirs());
	}

	/** Whether the data directory can hold the databases. */
	public boolean getIsOK() {
		return ok;
	}

	void setCats(JSONArray cats) {
		this.cats = cats;
	}

	/** False when a category's content can't be had or a cancel was asked for; cats.db is then left as it was. */
	public boolean load(SyncStatus status, String baseUrl, String customerKey) {
		for (int i = 0; i < cats.length(); i++) {
			JSONObject cat = cats.optJSONObject(i);
			// Returning here leaves the cats table untouched, though cat_N.db files already
			// written stay.
			if (status.getCancelRequested() || cat == null)
				return false;
			String type = cat.optString("type", "content");
			if (type.equals("content") || type.equals("dif")) {
				int code = cat.optInt("catcode");
				String sql = HttpConn.readUrlToString(baseUrl + SyncService.BASE_URL_DB_APPEND + "?cmd=cat&catcode=" + code + "&ck="
						+ Uri.encode(customerKey), false, false, customerKey, UBActivity.getDeviceID(context),
						UBActivity.getPlatform(context), creatorId, UBActivity.getPartnerId(context));
				// dataDir is joined without a separator, so with "d/" and catcode 7 the file is
				// d/cat_7.db.
				if (sql == null || !write(new File(dataDir + "cat_" + code + ".db"), sql))
					return false;
			}
			status.setProg(i + 1, cats.length());
		}
		SQLiteDatabase db = CategoriesDB.getCategoriesDB(context).getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM cats");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.optJSONObject(i);
				JSONObject props = cat.optJSONObject("props");
				db.execSQL("INSERT OR REPLACE INTO cats (catcode, name, type, version, props) VALUES (?, ?, ?, ?, ?)",
						new Object[] {cat.optInt("catcode"), cat.optString("name"), cat.optString("type", "content"), cat.optInt("version"),
								props != null ? props.toString() : "{}"});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/** Runs the category's SQL statements into a new database file. */
	private static boolean write(File file, String sql) {
		// The old file is removed first so no tables from an earlier sync remain. Statements are
		// split on a semicolon followed by a newline and run in one transaction, so a failing
		// statement leaves no content and write returns false.
		SQLiteDatabase.deleteDatabase(file);
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
			db.beginTransaction();
			try {
				for (String statement : sql.split(";\n"))
					if (!statement.trim().isEmpty())
						db.execSQL(statement);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
