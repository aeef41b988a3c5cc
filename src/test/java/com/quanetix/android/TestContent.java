package com.quanetix.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.alerts.UBAlertsDB;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.sync.SyncNotes;
import com.quanetix.android.utility.PropsLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test helper: puts a category into cats.db and loads its sample content (stubs/server/data/cat_N.sql). */
public final class TestContent {
	private TestContent() {
	}

	/** Forgets the singletons of an earlier test (each test has a new data directory). */
	public static void reset() {
		PropsLoader.resetInstance();
		SyncFavorites.resetInstance();
		SyncNotes.resetInstance();
		UBAlertsDB.resetInstance();
	}

	public static ContentCategory load(Context context, int catCode, String name, String type, String props) throws IOException {
		CategoriesDB.getCategoriesDB(context).getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO cats (catcode, name, type, version, props) VALUES (?, ?, ?, 1, ?)",
				new Object[] {catCode, name, type, props});
		ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, catCode);
		String sql = new String(Files.readAllBytes(Paths.get("stubs/server/data/cat_" + catCode + ".sql")), StandardCharsets.UTF_8);
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cat.getSQLStyleDBPath(context), null)) {
			for (String statement : sql.split(";\n"))
				if (!statement.trim().isEmpty())
					db.execSQL(statement);
		}
		return cat;
	}

	/** The two sample content categories: 12 (a handbook, full text on) and 14 (a drug guide). */
	public static void loadSample(Context context) throws IOException {
		load(context, 12, "Clinical Handbook", "content", "{\"fts\":\"true\",\"default\":\"1201\"}");
		load(context, 14, "Drug Guide", "content", "{\"fts\":\"true\",\"default\":\"1401\"}");
	}

	/** The resources of stubs/server/data/resources.json that carry a base64 "blob", put into resources.db. */
	public static void loadResources(Context context) throws IOException, JSONException {
		JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/resources.json")), StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			if (r.has("blob"))
				ResourceDB.getResourceDB(context).getWritableDatabase().execSQL("INSERT INTO resources (id, type, extra, blob) VALUES (?, ?, ?, ?)",
						new Object[] {r.getInt("id"), r.getString("type"), r.optString("extra"), Base64.getDecoder().decode(r.getString("blob"))});
		}
	}

	/** The first view of the type in the tree (depth first), or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Class<T> type, View root) {
		if (type.isInstance(root))
			return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(type, ((ViewGroup) root).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
