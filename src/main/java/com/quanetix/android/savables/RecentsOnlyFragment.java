package com.quanetix.android.savables;

import androidx.fragment.app.Fragment;

/** Shell until [SAVED] fills it. */
public class RecentsOnlyFragment extends androidx.fragment.app.Fragment implements Updatable {
	public static RecentsOnlyFragment newInstance() {
		throw new UnsupportedOperationException("gap");
	}

	public void update(boolean arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
