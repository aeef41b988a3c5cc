/*
 * Stores favorites (content records and MEDLINE citations or searches) in favorites.db, with a
 * tags table that uses the same key and a deleted table of removed keys. Every write builds its
 * key through key(). put() and the tag methods then stamp the changed column, and
 * getFavMedRecordsByDate selects on that column. Every read goes through list(), which adds each
 * row's tags and pin flag and rebuilds a FavMedRecord through item(). remove() records a key in
 * deleted, and put() drops it from there again.
 */
package com.quanetix.android.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.Citation;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Favorites (records and MEDLINE savables, stored by key, type, code, display title, params and
 * date), their tags and the keys the user removed, in favorites.db. "changed" is when a favorite or
 * its tags last changed here: the sync sends those changed after its last run. A user's save
 * (notify) counts as changed now; the server's copies keep their own time.
 */
public class FavoritesDB {
	/**
	 * The tag that pins a favorite: list() sorts pinned rows first and leaves this tag out of the
	 * detail string, and getAllTags leaves it out too.
	 */
	public static final String PIN = "pin";
	/**
	 * Values of the type column; item() reads any type other than these two back as a saved
	 * search.
	 */
	private static final String RECORD = "FTD";
	private static final String CITATION = "MLU";

	private final Context context;

	private FavoritesDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FavoritesDB getInstance(Context context) {
		return new FavoritesDB(context);
	}

	/**
	 * Package-visible so FavoritesDeletedDB works on the same database. The (key, tag) primary key
	 * makes a repeated tag on one key a conflict, which addTagsToDB relies on.
	 */
	static SQLiteDatabase db(Context context) {
		return SavedDB.get(context, "favorites.db",
				"CREATE TABLE favorites (key TEXT PRIMARY KEY, type TEXT, catcode INTEGER, code TEXT, title TEXT, params TEXT, time INTEGER, changed INTEGER)",
				"CREATE TABLE tags (key TEXT, tag TEXT, PRIMARY KEY (key, tag))", SavedDB.DELETED);
	}

	private SQLiteDatabase db() {
		return db(context);
	}

	/**
	 * getCategory is called for its side effect of filling catCode, so getKeyString gives
	 * FTD-5-1234 rather than FTD-0-1234 for record 1234 found in category 5.
	 */
	private String key(Savable savable) {
		if (savable instanceof Record)
			((Record) savable).getCategory(context);
		// a search's key string is its code; its favorite key is MLS-364-code (MLC-...), as synced
		if (savable instanceof SearchData)
			return ((SearchData) savable).getSavableTypeCode() + "-" + MedlineCategory.CAT_CODE + "-" + savable.getKeyString();
		return savable.getKeyString();
	}

	public void addRecord(Record record, String title, int catCode) {
		addRecord(record, title, catCode, false);
	}

	/**
	 * Builds the same FTD-<catcode>-<id> key as Record.getKeyString and stores the id as code, so
	 * containsRecordCode and removeRecord(int) can find it by code alone.
	 */
	private void addRecord(Record record, String title, int catCode, boolean notify) {
		put("FTD-" + catCode + "-" + record.id, RECORD, catCode, String.valueOf(record.id), title, null, record.getTime(), notify);
	}

	public void addSavable(Savable savable, boolean notify) {
		if (savable instanceof Record) {
			Record r = (Record) savable;
			// Called only to fill catCode before getCatCode is read on the next line.
			key(r);
			addRecord(r, r.getTitle(context), r.getCatCode(), notify);
			return;
		}
		MedlineDBSavable m = (MedlineDBSavable) savable;
		// A citation stores its PMID as code and a search stores its key string, so
		// getFavMedRecord(code) finds either one.
		String code = m instanceof Citation ? ((Citation) m).getPMID() : m.getKeyString();
		put(key(m), m.getSavableTypeCode().name(), MedlineCategory.CAT_CODE, code, m.getDisplayString(), m.getParamsString(), m.getSaveDate(), notify);
	}

	/**
	 * A time of 0 means now. The VALUES order must match the column order of CREATE TABLE. With
	 * notify false, changed equals the save time: a server copy saved at 1000 after a sync at 2000
	 * is not sent back. With notify true, changed is now, so the next sync sends it. Removing the
	 * key from deleted keeps a re-added favorite from being reported as removed.
	 */
	private void put(String key, String type, int catCode, String code, String title, String params, long time, boolean notify) {
		if (time == 0)
			time = System.currentTimeMillis();
		db().execSQL("INSERT OR REPLACE INTO favorites VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {key, type, catCode, code, title == null ? "" : title, params, time, notify ? System.currentTimeMillis() : time});
		db().delete("deleted", "key = ?", new String[] {key});
	}

	/**
	 * On a key with no favorite row, this updates nothing.
	 */
	private void changed(String key) {
		db().execSQL("UPDATE favorites SET changed = ? WHERE key = ?", new Object[] {System.currentTimeMillis(), key});
	}

	public void addTagsToDB(Savable savable, ArrayList<String> tags, boolean notify) {
		String key = key(savable);
		boolean added = false;
		for (String tag : tags) {
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("tag", tag);
			// With CONFLICT_IGNORE, a tag the key already has returns -1. So adding [a, b] when a
			// exists inserts only b, and the time is stamped once.
			added |= db().insertWithOnConflict("tags", null, cv, SQLiteDatabase.CONFLICT_IGNORE) != -1;
		}
		if (added)
			changed(key);
	}

	public void removeRecFromSpecificTags(Savable savable, ArrayList<String> tags, boolean notify) {
		String key = key(savable);
		int removed = 0;
		// A tag the key lacks deletes 0 rows, so the time is stamped only when something was
		// really removed.
		for (String tag : tags)
			removed += db().delete("tags", "key = ? AND tag = ?", new String[] {key, tag});
		if (removed > 0)
			changed(key);
	}

	public void removeRecFromAllTags(Savable savable) {
		removeRecFromAllTags(key(savable));
	}

	public void removeRecFromAllTags(String key) {
		if (db().delete("tags", "key = ?", new String[] {key}) > 0)
			changed(key);
	}

	public ArrayList<String> getTagsForSavable(Savable savable) {
		// This includes the pin tag, unlike getAllTags and the detail string from list().
		return SavedDB.strings(db(), "SELECT tag FROM tags WHERE key = ? ORDER BY tag", key(savable));
	}

	/** Every tag in use but the pin, sorted. */
	public ArrayList<String> getAllTags() {
		return SavedDB.strings(db(), "SELECT DISTINCT tag FROM tags WHERE tag != ? ORDER BY tag", PIN);
	}

	public boolean containsRecordCode(int code) {
		// Matches on type and code, not on key, so a record saved under any catcode counts.
		return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM favorites WHERE type = ? AND code = ?",
				new String[] {RECORD, String.valueOf(code)}) > 0;
	}

	/** The favorite with this code (a record code, PMID or search key), or null. */
	public FavMedRecord getFavMedRecord(String code) {
		// If codes of different types coincide, list's order returns the pinned match first, then
		// the newest.
		List<FavMedRecord> list = list("code = ?", Collections.singletonList(code));
		return list.isEmpty() ? null : list.get(0);
	}

	/** Favorites added or retagged after the time (ms). */
	public List<FavMedRecord> getFavMedRecordsByDate(Context context, long after) {
		// Compares changed, not time, so a retag or a user save after the time qualifies, while an
		// older server copy does not.
		return list("changed > ?", Collections.singletonList(String.valueOf(after)));
	}

	/** The favorites of a filter (the tag for FilterType.tag) whose title holds the search text. */
	public List<FavMedRecord> getFavorites(FilterType filter, String tag, String search) {
		ArrayList<String> args = new ArrayList<>();
		// A null or blank search becomes %%, which matches every title; put never stores a null
		// title.
		args.add("%" + (search == null ? "" : search.trim()) + "%");
		StringBuilder where = new StringBuilder("title LIKE ?");
		// Without a tag filter, a null filter or one with no types keeps every favorite.
		if (filter == FilterType.tag) {
			where.append(" AND key IN (SELECT key FROM tags WHERE tag = ?)");
			args.add(tag);
		} else if (filter != null && !filter.getTypes().isEmpty()) {
			where.append(" AND type IN (?").append(", ?".repeat(filter.getTypes().size() - 1)).append(")");
			args.addAll(filter.getTypes());
		}
		return list(where.toString(), args);
	}

	/** Pinned favorites first, then the newest. */
	private List<FavMedRecord> list(String where, List<String> whereArgs) {
		// The two PIN values fill the two subquery placeholders. Those come before the caller's
		// WHERE clause in the SQL, so they must be bound first.
		ArrayList<String> args = new ArrayList<>(List.of(PIN, PIN));
		args.addAll(whereArgs);
		ArrayList<FavMedRecord> out = new ArrayList<>();
		// group_concat is null when the key has no other tags, and setTags turns that into "".
		// EXISTS gives 1 when the pin tag is present. rowid breaks ties between equal times.
		try (Cursor c = db().rawQuery("SELECT type, catcode, code, title, params, time,"
				+ " (SELECT group_concat(tag, ', ') FROM tags t WHERE t.key = f.key AND tag != ?),"
				+ " EXISTS (SELECT 1 FROM tags t WHERE t.key = f.key AND tag = ?) AS pinned"
				+ " FROM favorites f WHERE " + where + " ORDER BY pinned DESC, time DESC, rowid DESC", args.toArray(new String[0]))) {
			while (c.moveToNext()) {
				FavMedRecord f = item(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5));
				// item returns null for a saved search whose params fail to parse, and that row is
				// left out.
				if (f != null) {
					f.setTags(c.getString(6), c.getInt(7) == 1);
					out.add(f);
				}
			}
		}
		return out;
	}

	/**
	 * Each savable carries the stored title and time, so getTitle needs no content DB lookup.
	 */
	private FavMedRecord item(String type, int catCode, String code, String title, String params, long time) {
		if (RECORD.equals(type))
			return new FavMedRecord(context, Record.createRecord(context,
					new RecordUrl(catCode, Integer.parseInt(code), 0, null).toString(), null, title, time));
		if (CITATION.equals(type)) {
			Citation citation = new Citation(Integer.parseInt(code), title);
			citation.setTime(time);
			return new FavMedRecord(context, citation);
		}
		try {
			return new FavMedRecord(context, new SearchData(params, time, 0, title));
		} catch (ParseException e) {
			Log.e("ub-favorites", "bad saved search " + code + ": " + e);
			return null;
		}
	}

	/** Empties the favorites and tags (not the removed keys). */
	public void removeAll() {
		// No key is added to deleted here.
		db().delete("favorites", null, null);
		db().delete("tags", null, null);
	}

	public void removeRecord(FavMedRecord record) {
		removeSavable(record.getSavable());
	}

	public void removeRecord(int code) {
		// Removes every record favorite with this code, whatever its catcode, each through remove
		// so its key is marked deleted.
		for (String key : SavedDB.strings(db(), "SELECT key FROM favorites WHERE type = ? AND code = ?", RECORD, String.valueOf(code)))
			remove(key);
	}

	public void removeSavable(Savable savable) {
		remove(key(savable));
	}

	private void remove(String key) {
		// The key is marked deleted only when a row was really removed.
		if (db().delete("favorites", "key = ?", new String[] {key}) > 0)
			SavedDB.markDeleted(db(), key);
	}
}
