/*
 * Lists records by title, one text row each, and redraws whenever setRecs supplies a new list.
 */
package com.quanetix.android.model;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.record.Record;

import java.util.ArrayList;

/** A list of records by title. */
public class RecordListModel extends ListModel<Parcelable> {

	public RecordListModel(Context context) {
		super(context);
	}

	public void setRecs(ArrayList<Parcelable> recs) {
		items = recs;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = row(convertView, parent, R.layout.list_item_tv);
		// Every item must be a Record, despite the Parcelable element type, or this cast fails.
		tv.setText(((Record) items.get(position)).getTitle(context));
		return tv;
	}
}
