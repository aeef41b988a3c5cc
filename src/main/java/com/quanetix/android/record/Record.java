package com.quanetix.android.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A record of a content category: its code (id) and category, with its title, type and html read
 * from the category's content DB. Record codes are unique across categories, so a record made
 * without a category finds it by its code.
 */
public abstract class Record implements Parcelable, Savable {
	public static final String TAG = "ub-record";
	public static final int TYPE_EXAM = 2;

	public int id;
	protected int catCode;
	protected ContentCategory category;
	protected String title;
	protected String anchor;
	protected int page;
	protected long time;

	protected Record(int id, ContentCategory category) {
		this.id = id;
		this.category = category;
		this.catCode = category == null ? 0 : category.getCatCode();
	}

	protected Record(Parcel in) {
		id = in.readInt();
		catCode = in.readInt();
		category = in.readParcelable(ContentCategory.class.getClassLoader());
		title = in.readString();
		anchor = in.readString();
		page = in.readInt();
		time = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(catCode);
		dest.writeParcelable(category, flags);
		dest.writeString(title);
		dest.writeString(anchor);
		dest.writeInt(page);
		dest.writeLong(time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** A record of a category from its URL (or bare code), with a known title and save time. */
	public static Record createRecord(Context context, String url, ContentCategory cat, String title, long time) {
		IndexRecord rec = new IndexRecord(new RecordUrl(url), cat);
		rec.title = title;
		rec.time = time;
		return rec;
	}

	/** The category's code; 0 while a record made without one has not looked it up (getCategory). */
	public int getCatCode() {
		return catCode;
	}

	public ContentCategory getCategory(Context context) {
		if (category == null) {
			int code = catCode != 0 ? catCode : findCatCode(context, id);
			if (code != 0) {
				catCode = code;
				category = CategoriesDB.getCategoriesDB(context).getCategory(context, code);
			}
		}
		return category;
	}

	/** The code of the category whose content DB holds this record code, or 0. */
	private static int findCatCode(Context context, int code) {
		for (ContentCategory cat : CategoriesDB.getCategoriesDB(context).getCategories(context)) {
			if (queryInt(context, cat, "SELECT COUNT(*) FROM records WHERE code = ?", code, 0) > 0)
				return cat.getCatCode();
		}
		return 0;
	}

	private static SQLiteDatabase open(Context context, ContentCategory cat) {
		String path = cat.getSQLStyleDBPath(context);
		if (!new File(path).exists())
			return null;
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

	private static int queryInt(Context context, ContentCategory cat, String sql, int code, int def) {
		String s = queryString(context, cat, sql, code);
		return s == null ? def : Integer.parseInt(s);
	}

	private static String queryString(Context context, ContentCategory cat, String sql, int code) {
		if (cat == null)
			return null;
		try (SQLiteDatabase db = open(context, cat)) {
			if (db == null)
				return null;
			try (Cursor c = db.rawQuery(sql, new String[] {String.valueOf(code)})) {
				return c.moveToFirst() ? c.getString(0) : null;
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "query failed in category " + cat.getCatCode() + ": " + e);
			return null;
		}
	}

	public String getTitle(Context context) {
		if (title == null)
			title = queryString(context, getCategory(context), "SELECT title FROM records WHERE code = ?", id);
		return title;
	}

	/** The record's type: 0 for a plain record, 2 (TYPE_EXAM) for an exam. */
	public int getType(Context context) {
		return queryInt(context, getCategory(context), "SELECT type FROM records WHERE code = ?", id, 0);
	}

	public String getHtml(Context context) {
		return queryString(context, getCategory(context), "SELECT html FROM records WHERE code = ?", id);
	}

	public String getUrl() {
		return new RecordUrl(getCatCode(), id, page, null).toString();
	}

	/** The URL with the anchor the record is at now. */
	public String getCurUrl() {
		return new RecordUrl(getCatCode(), id, page, anchor).toString();
	}

	@Override
	public String getKeyString() {
		return "FTD-" + getCatCode() + "-" + id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public boolean isSameAs(Record other) {
		return other != null && other.id == id && other.getClass() == getClass();
	}

	/** Writes the record's html to record_<code>.html in the app's data directory (for super users). */
	public File writeHTML(Context context) {
		File file = new File(UBActivity.getAppPrivateDataDir(context) + "record_" + id + ".html");
		String html = getHtml(context);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write((html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "writeHTML: " + e);
		}
		return file;
	}
}
