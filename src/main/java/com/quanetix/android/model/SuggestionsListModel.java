package com.quanetix.android.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import com.quanetix.android.search.SuggestedWord;
import java.util.ArrayList;

/** Shell until [SEARCH] fills it. */
public class SuggestionsListModel extends BaseAdapter {
	public SuggestionsListModel(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void setResults(ArrayList<SuggestedWord> results) {
		throw new UnsupportedOperationException("gap");
	}

	public void setEditText(EditText editText) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("gap");
	}
}
