package com.quanetix.android.notes;

import android.widget.LinearLayout;

/** Shell until [SAVED] fills it. */
public class NotesListView extends android.widget.LinearLayout {
	public NotesListView(NotesActivity arg0, NotesActivity arg1, NotesListAdapter arg2) {
		super(arg0);
		throw new UnsupportedOperationException("gap");
	}

	public void setColumns() {
		throw new UnsupportedOperationException("gap");
	}
}
