/*
 * Suggests completions for the last word of the typed text. The part before the last space is kept
 * as is, and the rest is lowercased and matched as a prefix against the fts4aux vocabulary of each
 * category's database. Counts are summed across categories, and the ten most frequent terms come
 * back with the kept part in front.
 */
package com.quanetix.android.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.category.ContentCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Completes the last word typed from the full-text vocabulary of the categories: the fts4aux
 * table docs_terms over docs, made in each content DB when first needed.
 */
public class FTAutoComplete {
	private static final int MAX = 10;

	public ArrayList<SuggestedWord> getSuggestions(Context context, ArrayList<ContentCategory> categories, String text) {
		// With no space, lastIndexOf gives -1, so head is empty and prefix is the whole text; for
		// "heart Fai", head is "heart " and prefix is "fai".
		int space = text.lastIndexOf(' ');
		String head = text.substring(0, space + 1);
		String prefix = text.substring(space + 1).toLowerCase(Locale.ROOT);
		ArrayList<SuggestedWord> list = new ArrayList<>();
		if (prefix.isEmpty())
			return list;
		HashMap<String, Integer> counts = new HashMap<>();
		for (ContentCategory cat : categories) {
			// Opened read-write because the fts4aux table may have to be created here; a category
			// whose database fails is logged and skipped while the others still count.
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READWRITE)) {
				db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS docs_terms USING fts4aux(docs)");
				try (Cursor c = db.rawQuery("SELECT term, occurrences FROM docs_terms WHERE col = '*' AND term >= ? AND term < ?",
						new String[] {prefix, prefix + Character.MAX_VALUE})) {
					while (c.moveToNext())
						counts.merge(c.getString(0), c.getInt(1), Integer::sum);
				}
			} catch (SQLiteException e) {
				Log.e("fts", "no suggestions from " + cat.getName() + ": " + e);
			}
		}
		ArrayList<Map.Entry<String, Integer>> terms = new ArrayList<>(counts.entrySet());
		// Most occurrences first, with ties in alphabetical order.
		terms.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
		for (int i = 0; i < terms.size() && i < MAX; i++)
			list.add(new SuggestedWord(head + terms.get(i).getKey()));
		return list;
	}
}
