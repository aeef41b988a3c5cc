package com.quanetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.alerts.UBAlertsDB;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.sync.SyncNotes;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.IndexView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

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

	/**
	 * Starts the home screen and taps the category named, then the index entries named, starting
	 * each screen a tap opens, as a user would; returns the screen shown last.
	 */
	public static Activity fromHome(String category, String... entries) throws ClassNotFoundException {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a = tap(a, a.findViewById(R.id.lv), category);
		for (String entry : entries)
			a = tap(a, find(IndexView.class, a.getWindow().getDecorView()).getCurrentView(), entry);
		return a;
	}

	/** Taps the item named in the list; returns the screen it opens (or the same one). */
	@SuppressWarnings("unchecked")
	public static Activity tap(Activity a, View list, String name) throws ClassNotFoundException {
		ListView lv = (ListView) list;
		for (int i = 0; i < lv.getCount(); i++)
			if (String.valueOf(lv.getItemAtPosition(i)).equals(name))
				lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null)
			return a;
		a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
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
