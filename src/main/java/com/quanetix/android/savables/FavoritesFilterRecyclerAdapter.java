package com.quanetix.android.savables;

/** Shell until [SAVED] fills it. */
public class FavoritesFilterRecyclerAdapter {
	/** Which favorites the list shows. */
	public enum FilterType {
		all, records, citations, searches, tag
	}
}
