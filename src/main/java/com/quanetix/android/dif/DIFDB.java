/*
 * Reads drugs and their interactions from the content DB of category 602, which it locates through
 * CategoriesDB. Each query opens the file read-only and closes it with the cursor by
 * try-with-resources. A missing category or any SQLite error is logged and returns an empty list,
 * or a partial one, instead of throwing.
 */
package com.quanetix.android.dif;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The drugs and interactions tables of the drug interaction category's content DB. */
public class DIFDB {
	public static final int CAT_CODE = 602;
	private static final String TAG = "DIFDB";

	/** Codes of the selected drugs that the last check found to have no interactions. */
	public static final HashSet<Integer> noInteractions = new HashSet<>();

	private static SQLiteDatabase open(Context context) {
		ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, CAT_CODE);
		// Throwing SQLiteException sends a missing category into the same catch as an unreadable
		// file.
		if (cat == null)
			throw new SQLiteException("no category " + CAT_CODE);
		return SQLiteDatabase.openDatabase(cat.getSQLStyleDBPath(context), null, SQLiteDatabase.OPEN_READONLY);
	}

	/** The drugs whose names hold the text, by name; none when the content is missing. */
	static ArrayList<Drug> getDrugs(Context context, String text) {
		ArrayList<Drug> list = new ArrayList<>();
		// The text is trimmed and wrapped in %, so " asp " matches any name containing "asp". A
		// null text throws NullPointerException before the catch can apply.
		try (SQLiteDatabase db = open(context);
				Cursor c = db.rawQuery("SELECT code, name, class FROM drugs WHERE name LIKE ? ORDER BY name COLLATE NOCASE",
						new String[] {"%" + text.trim() + "%"})) {
			while (c.moveToNext())
				list.add(new Drug(c.getInt(0), c.getString(1), c.getString(2)));
		} catch (SQLiteException e) {
			Log.w(TAG, e.getMessage());
		}
		return list;
	}

	/** The interactions among the drugs; with a single drug code, only those of that drug. */
	static ArrayList<DrugInteractionItem> getInteractions(Context context, List<Drug> drugs, int single) {
		ArrayList<DrugInteractionItem> list = new ArrayList<>();
		// With fewer than two drugs there is no pair to check, so the DB is not opened.
		if (drugs.size() < 2)
			return list;
		HashMap<Integer, String> names = new HashMap<>();
		String[] args = new String[drugs.size() * 2];
		for (int i = 0; i < drugs.size(); i++) {
			names.put(drugs.get(i).getCode(), DIFActivity.drugReplaces(drugs.get(i).getName()));
			// Each code is bound twice, once for each IN list. For example, codes 5 and 9 give
			// args 5, 9, 5, 9 and in "?,?".
			args[i] = args[i + drugs.size()] = String.valueOf(drugs.get(i).getCode());
		}
		String in = TextUtils.join(",", Collections.nCopies(drugs.size(), "?"));
		try (SQLiteDatabase db = open(context);
				Cursor c = db.rawQuery("SELECT drug1, drug2, severity, code, effect FROM interactions WHERE drug1 IN (" + in
						+ ") AND drug2 IN (" + in + ")", args)) {
			while (c.moveToNext()) {
				int d1 = c.getInt(0), d2 = c.getInt(1);
				// The single filter is applied here, not in SQL; -1 keeps every row.
				if (single != -1 && d1 != single && d2 != single)
					continue;
				// Both IN lists hold only the given codes, so every code read from a row has a
				// name in the map.
				String n1 = names.get(d1), n2 = names.get(d2);
				// The two names are ordered ignoring case, so a pair gets the same label in either
				// direction. For example, Warfarin and aspirin give "aspirin + Warfarin".
				String name = n1.compareToIgnoreCase(n2) <= 0 ? n1 + " + " + n2 : n2 + " + " + n1;
				list.add(new DrugInteractionItem(DrugInteractionItem.Type.INTERACTION_ITEM, c.getString(2), c.getInt(3), name, d1, d2, c.getString(4)));
			}
		} catch (SQLiteException e) {
			Log.w(TAG, e.getMessage());
		}
		return list;
	}
}
