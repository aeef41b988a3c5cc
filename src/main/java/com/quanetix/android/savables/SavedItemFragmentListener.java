package com.quanetix.android.savables;

/** What a saved-items list tells its activity: filter, search and refresh. */
public interface SavedItemFragmentListener {
	void onFilterClick();

	void handleFilterSelection(Object filterSelection, String tag);

	void onSearched(String searchString);

	void onRefreshed();
}
