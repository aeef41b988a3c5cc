package com.quanetix.android.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.search.SuggestedWord;

import java.util.ArrayList;

/** Suggested words, the typed text in bold; a row that is not clickable (no results) in italics. */
public class SuggestionsListModel extends BaseAdapter {
	private final Context context;
	private ArrayList<SuggestedWord> results = new ArrayList<>();
	private EditText editText;

	public SuggestionsListModel(Context context) {
		this.context = context;
	}

	public void setResults(ArrayList<SuggestedWord> results) {
		this.results = results;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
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
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_tv, parent, false));
		SuggestedWord sw = results.get(position);
		String typed = editText == null ? "" : editText.getText().toString();
		tv.setText(sw.isClickable() ? IndexSearchResultsListModel.highlight(sw.getWord(), typed) : sw.getWord());
		tv.setTypeface(null, sw.isClickable() ? Typeface.NORMAL : Typeface.ITALIC);
		return tv;
	}
}
