package com.quanetix.android.medline;

import android.view.MenuItem;
import androidx.fragment.app.Fragment;

/** Shell until [MEDLINE] fills it. */
public class MedlCitationFrag extends androidx.fragment.app.Fragment {
	public enum UIMode {
		citation_view
	}

	public void onContextualMenuItemClicked(MenuItem arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
