package com.quanetix.android.record;

import android.content.Context;
import android.view.ActionMode;
import android.view.MenuItem;
import androidx.fragment.app.Fragment;

/** Shell until [TABLET] fills it. */
public class RecordFrag extends androidx.fragment.app.Fragment {
	public ActionMode actionModeStarted(Context arg0, ActionMode arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getShowingFind() {
		throw new UnsupportedOperationException("gap");
	}

	public static RecordFrag newInstance() {
		throw new UnsupportedOperationException("gap");
	}

	public void onContextualMenuItemClicked(MenuItem arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshActionBar() {
		throw new UnsupportedOperationException("gap");
	}
}
