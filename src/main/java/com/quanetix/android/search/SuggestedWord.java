package com.quanetix.android.search;

/** Shell until [SEARCH] fills it. */
public class SuggestedWord {
	public SuggestedWord(String word) {
		throw new UnsupportedOperationException("gap");
	}

	public String getWord() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isClickable() {
		throw new UnsupportedOperationException("gap");
	}

	public void setClickable(boolean clickable) {
		throw new UnsupportedOperationException("gap");
	}
}
