package com.quanetix.android.notes;

import android.content.Context;
import com.quanetix.android.record.SavedDB;
import java.util.ArrayList;

/** The sync values (Note.getID) of notes the user removed, kept until the next successful sync. */
public class NotesDeletedDB {
	private final Context context;

	private NotesDeletedDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotesDeletedDB getNotesDeletedDB(Context context) {
		return new NotesDeletedDB(context);
	}

	/** Values of notes removed after the time (ms). */
	public ArrayList<String> getRecordsAfterDate(long after) {
		return SavedDB.strings(NotesDB.db(context), "SELECT key FROM deleted WHERE time > ?", String.valueOf(after));
	}

	/** Forgets the removals recorded up to the time (ms); later ones wait for the next sync. */
	public void removeRecordsUpToDate(long upTo) {
		NotesDB.db(context).delete("deleted", "time <= ?", new String[] {String.valueOf(upTo)});
	}
}
