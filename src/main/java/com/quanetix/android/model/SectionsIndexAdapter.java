package com.quanetix.android.model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.IndexRecordSection;

import java.util.ArrayList;

/** A record's sections, indented by level; the marked (current) section is bold. */
public class SectionsIndexAdapter extends ListModel<IndexRecordSection> {
	private final ContentCategory category;
	private int marked = -1;

	public SectionsIndexAdapter(Context context, ArrayList<IndexRecordSection> sections, ContentCategory category) {
		super(context);
		items = sections;
		this.category = category;
	}

	/** The sections of a new record; no section is marked. */
	public void refreshData(ArrayList<IndexRecordSection> sections) {
		items = sections;
		marked = -1;
		notifyDataSetChanged();
	}

	/** Marks the section with this number; returns its position, or -1. */
	public int mark(int num) {
		marked = num;
		notifyDataSetChanged();
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getNum() == num)
				return i;
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = row(convertView, parent, R.layout.list_item_tv);
		IndexRecordSection s = items.get(position);
		tv.setText(s.getTitle());
		tv.setPadding(tv.getPaddingRight() + category.getSectionLevelIndent(s.getLevel()), 0, tv.getPaddingRight(), 0);
		tv.setTypeface(null, s.getNum() == marked ? Typeface.BOLD : Typeface.NORMAL);
		return tv;
	}
}
