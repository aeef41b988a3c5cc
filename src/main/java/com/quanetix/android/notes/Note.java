package com.quanetix.android.notes;

import android.content.Context;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.savables.SavedItem;
import org.json.JSONObject;

/** Shell until [SAVED] fills it. */
public class Note extends SavedItem {
	public Note() {
		throw new UnsupportedOperationException("gap");
	}

	public static Note toNote(JSONObject json) throws java.text.ParseException {
		throw new UnsupportedOperationException("gap");
	}

	public int getCode() {
		throw new UnsupportedOperationException("gap");
	}

	public int getDBID() {
		throw new UnsupportedOperationException("gap");
	}

	public String getID() {
		throw new UnsupportedOperationException("gap");
	}

	public String getTitle() {
		throw new UnsupportedOperationException("gap");
	}

	public FavMedRecord toFavMedRec(Context context) {
		throw new UnsupportedOperationException("gap");
	}
}
