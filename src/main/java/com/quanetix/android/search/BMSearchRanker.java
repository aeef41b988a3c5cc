package com.quanetix.android.search;

import java.util.ArrayList;

/** Shell until [SEARCH] fills it. */
public class BMSearchRanker {
	public BMSearchRanker(double averageDocLength, int numberOfDocs) {
		throw new UnsupportedOperationException("gap");
	}

	public void rankList(ArrayList<SearchResult> results) {
		throw new UnsupportedOperationException("gap");
	}
}
