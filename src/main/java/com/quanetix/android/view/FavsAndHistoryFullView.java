package com.quanetix.android.view;

import android.content.Context;

/** Shell until [SAVED] fills it. */
public class FavsAndHistoryFullView extends FavsAndHistoryView {
	public FavsAndHistoryFullView(android.content.Context context) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public void initialize(Context arg0, Object arg1, boolean arg2) {
		throw new UnsupportedOperationException("gap");
	}
}
