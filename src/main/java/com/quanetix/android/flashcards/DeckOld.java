package com.quanetix.android.flashcards;

/** Shell until [GRASP] fills it. */
public class DeckOld {
	public int getID() {
		throw new UnsupportedOperationException("gap");
	}
}
