package com.quanetix.android.view;

import android.content.Context;
import android.widget.LinearLayout;

/** Shell until [SAVED] fills it. */
public class FavsAndHistoryView extends android.widget.LinearLayout {
	public FavsAndHistoryView(android.content.Context context) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public enum ViewAllClickType {
		favorites, history, notes
	}

	public void initialize(Context arg0, Object arg1, boolean arg2) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshNotes() {
		throw new UnsupportedOperationException("gap");
	}
}
