package com.quanetix.android.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Shell until [CORE] fills it. */
public class CategoryListModel extends android.widget.BaseAdapter {
	public static boolean hasSingleCat(Context arg0) {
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
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		throw new UnsupportedOperationException("gap");
	}
}
