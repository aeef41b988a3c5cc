/*
 * Opens cats.db in the app's private data directory through one shared SQLiteOpenHelper. Every
 * read goes through query, which turns each cats row into the ContentCategory subclass that
 * createCategory picks from the row's type text. getFTSCategories and collectCategorySearchItems
 * fetch the whole list and filter it in Java.
 */
package com.quanetix.android.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanetix.android.UBActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** The signed-in account's categories (cats.db), one Category object per row, built by its type. */
public class CategoriesDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "cats.db";
	private static CategoriesDB instance;

	private CategoriesDB(Context context) {
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, 1);
	}

	/**
	 * This is synchronized so that concurrent callers cannot create two helpers. When the data
	 * directory path no longer matches, the old helper is closed before a new one is built on the
	 * application context.
	 */
	public static synchronized CategoriesDB getCategoriesDB(Context context) {
		// a new data directory (a new install) gets a new helper
		if (instance == null || !instance.getDatabaseName().equals(UBActivity.getAppPrivateDataDir(context) + DB_NAME)) {
			if (instance != null)
				instance.close();
			instance = new CategoriesDB(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The schema is at version 1, and onUpgrade does nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS cats (catcode INTEGER PRIMARY KEY, name TEXT, type TEXT, version INTEGER, props TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Builds the Category subclass that a row's type names. */
	public static ContentCategory createCategory(int catCode, String name, String type, int version, String props) {
		// A null type is mapped to "" so that the switch does not throw. It and any unknown type
		// fall to the default, a plain ContentCategory. For example, "foru" gives a ForuCategory,
		// which is also a MedlineCategory.
		switch (type == null ? "" : type) {
		case "dif":
			return new DrugInteractionsCategory(catCode, name, type, version, props);
		case "journal":
			return new JournalCategory(catCode, name, type, version, props);
		case "web":
			return new WebCategory(catCode, name, type, version, props);
		case "grasp":
			return new GraspCategory(catCode, name, type, version, props);
		case "medline":
			return new MedlineCategory(catCode, name, type, version, props);
		case "foru":
			return new ForuCategory(catCode, name, type, version, props);
		case "indexnode":
			return new IndexNodeCategory(catCode, name, type, version, props);
		default:
			return new ContentCategory(catCode, name, type, version, props);
		}
	}

	private ArrayList<ContentCategory> query(String where, String... args) {
		ArrayList<ContentCategory> list = new ArrayList<>();
		// where is appended right after "cats", so it must begin with a space. Values are bound
		// through args. try-with-resources closes the cursor even when building a category throws.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT catcode, name, type, version, props FROM cats" + where, args)) {
			while (c.moveToNext())
				list.add(createCategory(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4)));
		}
		return list;
	}

	public ArrayList<ContentCategory> getCategories(Context context) {
		// Categories come back in ascending catcode order, and the context is not used.
		return query(" ORDER BY catcode");
	}

	/** The category with this code, or null. */
	public ContentCategory getCategory(Context context, int catCode) {
		// catcode is the primary key, so at most one row can match.
		ArrayList<ContentCategory> list = query(" WHERE catcode = ?", String.valueOf(catCode));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The categories with full-text search: the fts property is "true" and the content DB exists. */
	public ArrayList<ContentCategory> getFTSCategories(Context context) {
		ArrayList<ContentCategory> list = new ArrayList<>();
		for (ContentCategory cat : getCategories(context))
			if ("true".equalsIgnoreCase(cat.getProperty(context, "fts")) && new File(cat.getSQLStyleDBPath(context)).exists())
				list.add(cat);
		return list;
	}

	/** Puts a CategorySearchItem, keyed by its code, for each category whose index can be searched. */
	public void collectCategorySearchItems(Context context, HashMap<String, CategorySearchItem> items, String creatorId, String onlyCatName) {
		for (ContentCategory cat : getCategories(context)) {
			// A null onlyCatName takes every category; otherwise the name must match exactly,
			// including case. Items are keyed by the code in decimal, so an entry already under
			// that key is replaced.
			if (onlyCatName != null && !onlyCatName.equals(cat.getName()))
				continue;
			CategorySearchItem item = new CategorySearchItem(context, cat.getName(), cat.getCatCode(), creatorId);
			if (item.isSeachable())
				items.put(String.valueOf(cat.getCatCode()), item);
		}
	}
}
