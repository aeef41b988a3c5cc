package com.quanetix.android.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.IndexRecordSection;
import java.util.ArrayList;

/** Shell until [LINKS] fills it. */
public class SectionsIndexAdapter extends BaseAdapter {
	public SectionsIndexAdapter(Context context, ArrayList<IndexRecordSection> sections, ContentCategory category) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshData(ArrayList<IndexRecordSection> sections) {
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
