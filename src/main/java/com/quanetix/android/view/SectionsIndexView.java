package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.model.SectionsIndexAdapter;
import com.quanetix.android.record.IndexRecordSection;

/** The list of a record's sections; a tap sends the section's anchor to clickHandler (arg1 = 1). */
public class SectionsIndexView extends LinearLayout {
	private final SectionsIndexAdapter adapter;
	private final ListView list;

	public SectionsIndexView(Context context, SectionsIndexAdapter adapter, Handler clickHandler, ContentCategory category, Handler updateHandler) {
		super(context);
		this.adapter = adapter;
		list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> Message.obtain(clickHandler, 0, 1, 0,
				((IndexRecordSection) adapter.getItem(position)).getAnchor()).sendToTarget());
		addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** Marks the section whose number is given (e.g. "3" for page3). */
	public void updateView(String anchor) {
		int position = adapter.mark(Integer.parseInt(anchor.trim()));
		if (position >= 0)
			list.setSelection(position);
	}
}
