package com.quanetix.android.search;

/** A word offered while typing a full-text search; the "no results" row is not clickable. */
public class SuggestedWord {
	private final String word;
	private boolean clickable = true;

	public SuggestedWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
