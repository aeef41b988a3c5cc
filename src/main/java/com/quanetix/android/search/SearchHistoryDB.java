package com.quanetix.android.search;

import android.content.Context;
import java.util.ArrayList;

/** Shell until [SEARCH] fills it. */
public class SearchHistoryDB {
	public static SearchHistoryDB getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void addSearchTerm(String term) {
		throw new UnsupportedOperationException("gap");
	}

	public void deleteTableContents() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNumSearchTermsInDB() {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<String> getSearchTerms() {
		throw new UnsupportedOperationException("gap");
	}
}
