package com.quanetix.android.index;

import android.content.Context;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;

import java.io.File;

/** Finds the index of a category to search. */
public class IndexManager {
	private IndexManager() {
	}

	/** The whole index number indexNum of the category, or null when it has no content DB. */
	public static Index getSearchableIndex(Context context, String catName, int catCode, int indexNum, String creatorId) {
		ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, catCode);
		if (cat == null || !new File(cat.getSQLStyleDBPath(context)).exists())
			return null;
		return new Index(context, cat, indexNum, Index.ALL);
	}
}
