package com.quanetix.android.record;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Shell until [SAVED] fills it. */
public class FavoritesDB {
	public static FavoritesDB getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void addRecord(Record record, String title, int catCode) {
		throw new UnsupportedOperationException("gap");
	}

	public void addSavable(Savable savable, boolean notify) {
		throw new UnsupportedOperationException("gap");
	}

	public void addTagsToDB(Savable savable, ArrayList<String> tags, boolean notify) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean containsRecordCode(int code) {
		throw new UnsupportedOperationException("gap");
	}

	public FavMedRecord getFavMedRecord(String code) {
		throw new UnsupportedOperationException("gap");
	}

	public List<FavMedRecord> getFavMedRecordsByDate(Context context, long after) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<String> getTagsForSavable(Savable savable) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAll() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeRecFromAllTags(Savable savable) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeRecFromAllTags(String key) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeRecFromSpecificTags(Savable savable, ArrayList<String> tags, boolean notify) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeRecord(FavMedRecord record) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeRecord(int code) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeSavable(Savable savable) {
		throw new UnsupportedOperationException("gap");
	}
}
