package com.quanetix.android.dif;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Shell until [DIF] fills it. */
public class DrugListAdapter extends BaseAdapter {
	public static final int CUR_SINGLE_NONE = -1;
	public static int curSinglePos = CUR_SINGLE_NONE;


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
