package com.quanetix.android.savables;

import androidx.fragment.app.Fragment;

/** Shell until [SAVED] fills it. */
public class FavoritesOnlyFilterFragment extends androidx.fragment.app.Fragment {
	public static FavoritesOnlyFilterFragment newInstance(FavoritesFilterRecyclerAdapter.FilterType arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}
}
