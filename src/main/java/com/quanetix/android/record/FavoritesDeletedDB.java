package com.quanetix.android.record;

import android.content.Context;
import java.util.ArrayList;

/** Shell until [SAVED] fills it. */
public class FavoritesDeletedDB {
	public static FavoritesDeletedDB getFavoritesDeletedDB(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<String> getRecordsAfterDate(long after) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAll() {
		throw new UnsupportedOperationException("gap");
	}
}
