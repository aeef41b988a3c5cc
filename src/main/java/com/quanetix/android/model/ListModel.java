package com.quanetix.android.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over items of one kind, whose rows are inflated from one layout. */
public abstract class ListModel<T> extends BaseAdapter {
	protected final Context context;
	protected List<T> items = new ArrayList<>();

	protected ListModel(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The recycled row, or a new one from the layout. */
	@SuppressWarnings("unchecked")
	protected <V extends View> V row(View convertView, ViewGroup parent, int layout) {
		return (V) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
	}
}
