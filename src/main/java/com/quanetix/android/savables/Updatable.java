package com.quanetix.android.savables;

/** A saved-items list that can reload its data. */
public interface Updatable {
	void update(boolean refresh);
}
