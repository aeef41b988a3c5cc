package com.quanetix.android.savables;

/** What the user does to an item of a saved-items list. */
public interface OnSavedItemClickListener {
	void onSavedItemClick(SavedItem item);

	void onSavedItemLongClick(SavedItem item);

	void onSavedItemPin(SavedItem item);

	void onSavedItemTag(SavedItem item);

	void onSavedItemDelete(SavedItem item);
}
