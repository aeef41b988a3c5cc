package com.quanetix.android.notes;

import android.content.Context;
import java.util.ArrayList;

/** Shell until [SAVED] fills it. */
public class NotesDB {
	public NotesDB(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public static NotesDB getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void addNote(Note note, boolean fromServer) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean containsNote(Note note) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<Note> getNotesByDate(long after) {
		throw new UnsupportedOperationException("gap");
	}

	public ArrayList<Note> getNotesListByCode(int code) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeNote(Note note) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeServerNote(Note note) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateServerNote(Note note) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateNoteTitleForCitation(int code, int dbId) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAll() {
		throw new UnsupportedOperationException("gap");
	}
}
