package com.quanetix.android.search;

/** Shell until [SEARCH] fills it. */
public class SearchResult implements Comparable<SearchResult> {
	public SearchResult(int catCode, int docid, int[] matchinfo, String snippet, String title, int wordCount) {
		throw new UnsupportedOperationException("gap");
	}

	public int getCatCode() {
		throw new UnsupportedOperationException("gap");
	}

	public int getDocid() {
		throw new UnsupportedOperationException("gap");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int compareTo(SearchResult other) {
		throw new UnsupportedOperationException("gap");
	}
}
