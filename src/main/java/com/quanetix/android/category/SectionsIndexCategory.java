package com.quanetix.android.category;

import android.content.Context;

import com.quanetix.android.R;
import com.quanetix.android.model.SectionsIndexAdapter;

/** The sections of the record shown, listed by the index panel in place of the index. */
public class SectionsIndexCategory extends Category {
	private final SectionsIndexAdapter adapter;

	public SectionsIndexCategory(Context context, SectionsIndexAdapter adapter) {
		super(context.getString(R.string.sections), 0);
		this.adapter = adapter;
	}

	public SectionsIndexAdapter getAdapter() {
		return adapter;
	}
}
