package com.quanetix.android.savables;

import android.content.Context;
import android.widget.FrameLayout;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.record.FavMedRecord;

/** Shell until [TABLET] fills it. */
public class SavedItemLists {
	public SavedItemLists(Context arg0, boolean arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public void addViewPagerToContainer(FrameLayout arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void doFavListItemOption(Context arg0, int arg1, FavMedRecord arg2, boolean arg3) {
		throw new UnsupportedOperationException("gap");
	}

	public String getFilterFragmentClassName() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean goBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void handleFilterSelection(Object arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public void longClickNotes(Context arg0, SavedItem arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public void notifyFavoritesChanged() {
		throw new UnsupportedOperationException("gap");
	}

	public void notifyNotesChanged() {
		throw new UnsupportedOperationException("gap");
	}

	public void onFilterClick() {
		throw new UnsupportedOperationException("gap");
	}

	public void onRefreshed() {
		throw new UnsupportedOperationException("gap");
	}

	public void onSearched(String arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshRecents() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeFilterFragment() {
		throw new UnsupportedOperationException("gap");
	}

	public void setCurItem(SavedItemActivity.SavedItemType arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
