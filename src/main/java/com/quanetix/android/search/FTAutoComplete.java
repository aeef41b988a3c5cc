package com.quanetix.android.search;

import android.content.Context;
import com.quanetix.android.category.ContentCategory;
import java.util.ArrayList;

/** Shell until [SEARCH] fills it. */
public class FTAutoComplete {
	public ArrayList<SuggestedWord> getSuggestions(Context context, ArrayList<ContentCategory> categories, String text) {
		throw new UnsupportedOperationException("gap");
	}
}
