package com.quanetix.android.view;

import android.content.Context;

/** FavsAndHistoryView with every item of each list. */
public class FavsAndHistoryFullView extends FavsAndHistoryView {
	public FavsAndHistoryFullView(Context context) {
		super(context);
	}

	@Override
	protected int getLimit() {
		return Integer.MAX_VALUE;
	}
}
