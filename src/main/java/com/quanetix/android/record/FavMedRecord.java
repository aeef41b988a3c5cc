package com.quanetix.android.record;

import android.content.Context;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.savables.SavedItem;

/** Shell until [SAVED] fills it. */
public class FavMedRecord extends SavedItem {
	public FavMedRecord(Context context, Record record) {
		throw new UnsupportedOperationException("gap");
	}

	public FavMedRecord(Context context, MedlineDBSavable savable) {
		throw new UnsupportedOperationException("gap");
	}

	public MedlineDBSavable getMedlineSavable() {
		throw new UnsupportedOperationException("gap");
	}

	public Record getRecord() {
		throw new UnsupportedOperationException("gap");
	}

	public Savable getSavable() {
		throw new UnsupportedOperationException("gap");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("gap");
	}

	public void setAnchor(String anchor) {
		throw new UnsupportedOperationException("gap");
	}
}
