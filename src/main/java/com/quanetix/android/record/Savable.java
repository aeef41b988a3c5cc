package com.quanetix.android.record;

/** Something the user can save as a favorite: a record, a citation or a search. */
public interface Savable {
	/** The key the favorite is saved and synced under, e.g. FTD-12-1201. */
	String getKeyString();
}
