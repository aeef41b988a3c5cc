/*
 * Shows suggested words one per row. Clickable words show the field's current text in bold, and
 * the others appear as plain italics.
 */
package com.quanetix.android.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.search.SuggestedWord;

import java.util.ArrayList;

/** Suggested words, the typed text in bold; a row that is not clickable (no results) in italics. */
public class SuggestionsListModel extends ListModel<SuggestedWord> {
	private EditText editText;

	public SuggestionsListModel(Context context) {
		super(context);
	}

	public void setResults(ArrayList<SuggestedWord> results) {
		items = results;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = row(convertView, parent, R.layout.list_item_tv);
		SuggestedWord sw = items.get(position);
		// The field is read when each row is drawn, so the bold follows what is typed; without a
		// field, nothing is bolded.
		String typed = editText == null ? "" : editText.getText().toString();
		tv.setText(sw.isClickable() ? IndexSearchResultsListModel.highlight(sw.getWord(), typed) : sw.getWord());
		// Set on every row because recycled views keep the previous row's style.
		tv.setTypeface(null, sw.isClickable() ? Typeface.NORMAL : Typeface.ITALIC);
		return tv;
	}
}
