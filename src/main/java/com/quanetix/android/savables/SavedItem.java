package com.quanetix.android.savables;

/** An item of a saved-items list: a favorite, a recent record or a note. */
public abstract class SavedItem {
	public abstract String getTitle();

	/** The second line of the item's row (tags or note text), may be empty. */
	public abstract String getDetail();
}
