package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import com.quanetix.android.category.JournalCategory;

/** Shell until [MEDLINE] fills it. */
public class JournalsView extends android.widget.LinearLayout {
	public JournalsView(Context arg0, JournalCategory arg1, Handler arg2, OnClickListener arg3) {
		super(arg0);
		throw new UnsupportedOperationException("gap");
	}

	public void updateCatIconAndTitle(Context arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public static void updateJournalsFromWeb(Context arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
