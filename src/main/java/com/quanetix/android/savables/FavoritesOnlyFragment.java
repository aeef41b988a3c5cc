package com.quanetix.android.savables;

import androidx.fragment.app.Fragment;

/** Shell until [SAVED] fills it. */
public class FavoritesOnlyFragment extends androidx.fragment.app.Fragment implements Updatable {
	public static FavoritesOnlyFragment newInstance() {
		throw new UnsupportedOperationException("gap");
	}

	public void setFilterType(FavoritesFilterRecyclerAdapter.FilterType arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public void setSearchString(String arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void update(boolean arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
