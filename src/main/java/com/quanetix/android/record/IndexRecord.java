package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.MedlineCategory;

import java.io.File;
import java.util.ArrayList;

/** A record reached through a category's index or a record link. */
public class IndexRecord extends Record {
	public IndexRecord(RecordUrl url, ContentCategory category) {
		super(url.getCode(), category);
		if (category == null)
			catCode = url.getCatCode();
		page = url.getPage();
		anchor = url.getAnchor();
	}

	protected IndexRecord(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<IndexRecord> CREATOR = new Parcelable.Creator<IndexRecord>() {
		public IndexRecord createFromParcel(Parcel in) {
			return new IndexRecord(in);
		}

		public IndexRecord[] newArray(int size) {
			return new IndexRecord[size];
		}
	};

	/** The record named by the category's "default" property, or null when it has none. */
	public static IndexRecord getDefaultRecordForCategory(Context context, ContentCategory category) {
		String code = category.getProperty(context, "default");
		if (code == null || code.isEmpty())
			return null;
		IndexRecord rec = new IndexRecord(new RecordUrl(code), category);
		return rec.id == -1 ? null : rec;
	}

	/** The section (page) the record was opened at, 0 for its top. */
	public int getSectionNum() {
		return page;
	}

	/** Whether the link leads to a MEDLINE search rather than a content record. */
	public boolean getIsMedlineSearchRec() {
		return catCode == MedlineCategory.CAT_CODE;
	}

	/** The record's sections as a tree, or null when its category has no content DB. */
	public IndexRecordSection getSections(Context context) {
		ContentCategory cat = getCategory(context);
		if (cat == null || !new File(cat.getSQLStyleDBPath(context)).exists())
			return null;
		ArrayList<IndexRecordSection> list = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT num, level, title FROM sections WHERE code = ? ORDER BY rowid",
						new String[] {String.valueOf(id)})) {
			while (c.moveToNext())
				list.add(new IndexRecordSection(c.getInt(0), c.getInt(1), c.getString(2)));
		}
		return IndexRecordSection.buildTree(list);
	}

	/** The records in the record's crosslinks, with their titles. */
	public ArrayList<Parcelable> getCrosslinks(Context context) {
		ArrayList<Parcelable> list = new ArrayList<>();
		ContentCategory cat = getCategory(context);
		if (cat == null || !new File(cat.getSQLStyleDBPath(context)).exists())
			return list;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT catcode, target, title FROM crosslinks WHERE code = ? ORDER BY rowid",
						new String[] {String.valueOf(id)})) {
			while (c.moveToNext())
				list.add(createRecord(context, new RecordUrl(c.getInt(0), c.getInt(1), 0, null).toString(), null, c.getString(2), 0));
		}
		return list;
	}

	/** The title of a crosslink to the target in the category (for the literature, the words to search), or null. */
	public static String getCrosslinkTitle(Context context, int catCode, int target) {
		for (ContentCategory cat : CategoriesDB.getCategoriesDB(context).getCategories(context)) {
			if (!new File(cat.getSQLStyleDBPath(context)).exists())
				continue;
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = db.rawQuery("SELECT title FROM crosslinks WHERE catcode = ? AND target = ?",
							new String[] {String.valueOf(catCode), String.valueOf(target)})) {
				if (c.moveToFirst())
					return c.getString(0);
			} catch (RuntimeException e) {
				// content without crosslinks
			}
		}
		return null;
	}
}
