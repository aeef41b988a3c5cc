package com.quanetix.android.search;

import android.content.Intent;
import androidx.fragment.app.Fragment;

/** Shell until [SEARCH] fills it. */
public class SearchFragment extends Fragment {
	public static SearchFragment newInstance(String searchTerm) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("gap");
	}
}
