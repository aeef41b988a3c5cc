package com.quanetix.android.savables;

/** Told when the favorites or notes change. */
public interface DataChangedListener {
	void notifyFavoritesChanged();

	void notifyNotesChanged();
}
