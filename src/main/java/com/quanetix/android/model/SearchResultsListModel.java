package com.quanetix.android.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.search.SearchResult;

import java.util.ArrayList;

/** Full-text hits: title, then the snippet (html); a category without snippets shows the title only. */
public class SearchResultsListModel extends BaseAdapter {
	private final Context context;
	private ArrayList<SearchResult> results = new ArrayList<>();
	private String searchText = "";

	public SearchResultsListModel(Context context) {
		this.context = context;
	}

	public void setResults(ArrayList<SearchResult> results, String searchText) {
		this.results = results;
		this.searchText = searchText == null ? "" : searchText;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		SearchResult r = results.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(IndexSearchResultsListModel.highlight(r.getTitle(), searchText));
		TextView snippet = row.findViewById(android.R.id.text2);
		boolean hasSnippet = r.getSnippet() != null && !r.getSnippet().equals(r.getTitle());
		snippet.setText(hasSnippet ? Html.fromHtml(r.getSnippet(), Html.FROM_HTML_MODE_LEGACY) : "");
		snippet.setVisibility(hasSnippet ? View.VISIBLE : View.GONE);
		return row;
	}
}
