package com.quanetix.android.notes;

import android.content.Context;
import java.util.ArrayList;

/** Shell until [SAVED] fills it. */
public class NotesDeletedDB {
	public static NotesDeletedDB getNotesDeletedDB(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<String> getRecordsAfterDate(long after) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAll() {
		throw new UnsupportedOperationException("gap");
	}
}
