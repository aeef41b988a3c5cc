/*
 * Turns index search hits into two-line rows: the entry name, with the searched text in bold,
 * above the name of the entry's category. Sub-index entries get a trailing right-pointing angle
 * mark. highlight is shared with the full-text and suggestion lists.
 */
package com.quanetix.android.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.IndexEntry;

import java.util.ArrayList;
import java.util.Locale;

/** Index search hits: the entry name with the searched text in bold, its category below. */
public class IndexSearchResultsListModel extends ListModel<IndexEntry> {
	/**
	 * Category names by code, kept for this adapter's life. A code with no category is stored as
	 * an empty string, so the database is asked only once per code.
	 */
	private final SparseArray<String> catNames = new SparseArray<>();
	private String searchText = "";

	public IndexSearchResultsListModel(Context context) {
		super(context);
	}

	public void setResults(ArrayList<IndexEntry> results, String searchText) {
		items = results;
		this.searchText = searchText == null ? "" : searchText;
	}

	/** The text with the first match of query (any case) in bold. */
	public static CharSequence highlight(String text, String query) {
		SpannableString s = new SpannableString(text);
		// The text and the trimmed query are both lowercased with Locale.ROOT, and a null or blank
		// query bolds nothing. For example, text "Heart failure" with query " FAIL " finds "fail"
		// at 6 and bolds 6 to 10.
		int i = query == null || query.trim().isEmpty() ? -1
				: text.toLowerCase(Locale.ROOT).indexOf(query.trim().toLowerCase(Locale.ROOT));
		if (i >= 0)
			s.setSpan(new StyleSpan(Typeface.BOLD), i, i + query.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	private String catName(int catCode) {
		String name = catNames.get(catCode);
		if (name == null) {
			ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, catCode);
			name = cat == null ? "" : cat.getName();
			catNames.put(catCode, name);
		}
		return name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, android.R.layout.simple_list_item_2);
		IndexEntry e = items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(highlight(e.getName() + (e.isSubindex() ? " \u203A" : ""), searchText));
		((TextView) row.findViewById(android.R.id.text2)).setText(catName(e.getCatCode()));
		return row;
	}
}
