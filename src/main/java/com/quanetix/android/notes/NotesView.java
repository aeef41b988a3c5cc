package com.quanetix.android.notes;

import android.os.Handler;
import android.widget.LinearLayout;

/** Shell until [SAVED] fills it. */
public class NotesView extends android.widget.LinearLayout {
	public NotesView(NotesActivity arg0, Handler arg1, Note arg2, int arg3, boolean arg4) {
		super(arg0);
		throw new UnsupportedOperationException("gap");
	}
}
