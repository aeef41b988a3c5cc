/*
 * Shows full-text hits as rows: the title, with the searched text in bold, above the snippet
 * rendered from HTML.
 */
package com.quanetix.android.model;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.search.SearchResult;

import java.util.ArrayList;

/** Full-text hits: title, then the snippet (html); a category without snippets shows the title only. */
public class SearchResultsListModel extends ListModel<SearchResult> {
	private String searchText = "";

	public SearchResultsListModel(Context context) {
		super(context);
	}

	public void setResults(ArrayList<SearchResult> results, String searchText) {
		items = results;
		this.searchText = searchText == null ? "" : searchText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = row(convertView, parent, android.R.layout.simple_list_item_2);
		SearchResult r = items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(IndexSearchResultsListModel.highlight(r.getTitle(), searchText));
		TextView snippet = row.findViewById(android.R.id.text2);
		// A missing snippet, or one equal to the title, counts as no snippet.
		boolean hasSnippet = r.getSnippet() != null && !r.getSnippet().equals(r.getTitle());
		snippet.setText(hasSnippet ? Html.fromHtml(r.getSnippet(), Html.FROM_HTML_MODE_LEGACY) : "");
		// Visibility is set on every call because rows are recycled; otherwise a row reused from a
		// hit without a snippet would stay hidden.
		snippet.setVisibility(hasSnippet ? View.VISIBLE : View.GONE);
		return row;
	}
}
