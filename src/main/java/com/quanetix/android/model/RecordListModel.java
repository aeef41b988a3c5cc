package com.quanetix.android.model;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.record.Record;

import java.util.ArrayList;

/** A list of records by title. */
public class RecordListModel extends BaseAdapter {
	private final Context context;
	private ArrayList<Parcelable> recs = new ArrayList<>();

	public RecordListModel(Context context) {
		this.context = context;
	}

	public void setRecs(ArrayList<Parcelable> recs) {
		this.recs = recs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recs.size();
	}

	@Override
	public Object getItem(int position) {
		return recs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView != null ? (TextView) convertView
				: (TextView) LayoutInflater.from(context).inflate(R.layout.list_item_tv, parent, false);
		tv.setText(((Record) recs.get(position)).getTitle(context));
		return tv;
	}
}
