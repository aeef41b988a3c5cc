package com.quanetix.android.index;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.CategorySearchItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The entries of one index of a content category (the idx table, index number num): one level,
 * the children of a node (parent -1 for the top), or, with parent ALL, every entry of the index.
 */
public class Index {
	/** The parent value that selects the whole index. */
	public static final int ALL = -2;
	public static final int TOP = -1;

	private final ContentCategory category;
	private final String dbPath;
	private final int indexNum;
	private final int parent;
	private final String path;
	private final ArrayList<IndexEntry> entries = new ArrayList<>();

	public Index(Context context, ContentCategory category, int indexNum, int parent) {
		this(category, category.getSQLStyleDBPath(context), indexNum, parent, null);
	}

	private Index(ContentCategory category, String dbPath, int indexNum, int parent, String path) {
		this.category = category;
		this.dbPath = dbPath;
		this.indexNum = indexNum;
		this.parent = parent;
		this.path = path;
		load();
	}

	private void load() {
		if (!new File(dbPath).exists())
			return;
		String sql = "SELECT id, name, code, page FROM idx WHERE num = ?" + (parent == ALL ? "" : " AND parent = ?")
				+ " ORDER BY " + (parent == ALL ? "name COLLATE NOCASE" : "pos");
		String[] args = parent == ALL ? new String[] {String.valueOf(indexNum)}
				: new String[] {String.valueOf(indexNum), String.valueOf(parent)};
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				int code = c.getInt(2);
				boolean node = code == -1;
				String name = c.getString(1);
				entries.add(new IndexEntry(name, node ? c.getInt(0) : code, c.getInt(3), category.getCatCode(), node, false,
						null, null, path == null ? name : path + "/" + name, indexNum, null));
			}
		}
	}

	public ContentCategory getCategory() {
		return category;
	}

	public int getIndexNum() {
		return indexNum;
	}

	public int getParent() {
		return parent;
	}

	public int getSize() {
		return entries.size();
	}

	public IndexEntry getItem(Context context, String filter, int position) {
		return entries.get(position);
	}

	public ArrayList<IndexEntry> getEntries() {
		return entries;
	}

	/** The level under a sub-index entry. */
	public Index getSubIndex(IndexEntry entry, int unused) {
		return new Index(category, dbPath, indexNum, entry.getId(), entry.getPath());
	}

	/**
	 * Searches the names of the entries: section 0 holds names that start with the query, 1 names
	 * with a later word that starts with it, 2 names that contain it elsewhere; at most max hits in
	 * all. Returns the number of hits.
	 */
	public int findEntries(Context context, ArrayList<ArrayList<IndexEntry>> resultSetArr, String query, int max, boolean qis) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		if (q.isEmpty())
			return 0;
		ArrayList<ArrayList<IndexEntry>> sections = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			sections.add(new ArrayList<IndexEntry>());
		HashSet<String> seen = new HashSet<>();
		int hits = 0;
		for (IndexEntry e : entries) {
			if (hits >= max)
				break;
			String name = e.getName().toLowerCase(Locale.ROOT);
			int section;
			if (name.startsWith(q))
				section = 0;
			else if (name.contains(" " + q) || name.contains("-" + q) || name.contains("(" + q))
				section = 1;
			else if (name.contains(q))
				section = 2;
			else
				continue;
			IndexEntry hit = new IndexEntry(e.getName(), e.getId(), e.getPage(), e.getCatCode(), e.isSubindex(), false,
					null, null, e.getPath(), indexNum, query);
			if (CategorySearchItem.addToResultSet(sections.get(section), hit, seen))
				hits++;
		}
		resultSetArr.addAll(sections);
		return hits;
	}
}
