package com.quanetix.android.record;

import android.content.Context;
import java.util.ArrayList;

/** The keys of favorites the user removed, kept until the next successful sync. */
public class FavoritesDeletedDB {
	private final Context context;

	private FavoritesDeletedDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FavoritesDeletedDB getFavoritesDeletedDB(Context context) {
		return new FavoritesDeletedDB(context);
	}

	/** Keys removed after the time (ms). */
	public ArrayList<String> getRecordsAfterDate(long after) {
		return SavedDB.strings(FavoritesDB.db(context), "SELECT key FROM deleted WHERE time > ?", String.valueOf(after));
	}

	/** Forgets the removals recorded up to the time (ms); later ones wait for the next sync. */
	public void removeRecordsUpToDate(long upTo) {
		FavoritesDB.db(context).delete("deleted", "time <= ?", new String[] {String.valueOf(upTo)});
	}
}
