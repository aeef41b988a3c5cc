package com.quanetix.android.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.SavedDB;

import java.util.ArrayList;

/** The user's notes and the notes removed since the last sync, in notes.db. A note is known by key and date (to the second). */
public class NotesDB {
	private static final String SAME = "type = ? AND catcode = ? AND code = ? AND time / 1000 = CAST(? AS INTEGER)";

	private final Context context;

	public NotesDB(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotesDB getInstance(Context context) {
		return new NotesDB(context);
	}

	static SQLiteDatabase db(Context context) {
		return SavedDB.get(context, "notes.db",
				"CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, catcode INTEGER, code INTEGER, title TEXT, text TEXT, time INTEGER)",
				SavedDB.DELETED);
	}

	private SQLiteDatabase db() {
		return db(context);
	}

	private static String[] same(Note n) {
		return new String[] {n.type, String.valueOf(n.catCode), String.valueOf(n.code), String.valueOf(n.time / 1000)};
	}

	private static ContentValues values(Note n) {
		ContentValues cv = new ContentValues();
		cv.put("title", n.title);
		cv.put("text", n.text);
		return cv;
	}

	public void addNote(Note note, boolean fromServer) {
		ContentValues cv = values(note);
		cv.put("type", note.type);
		cv.put("catcode", note.catCode);
		cv.put("code", note.code);
		cv.put("time", note.time);
		note.dbId = (int) db().insert("notes", null, cv);
	}

	public boolean containsNote(Note note) {
		return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM notes WHERE " + SAME, same(note)) > 0;
	}

	/** Notes written after the time (ms). */
	public ArrayList<Note> getNotesByDate(long after) {
		return list("time > ?", String.valueOf(after));
	}

	public ArrayList<Note> getNotesListByCode(int code) {
		return list("code = ?", String.valueOf(code));
	}

	public ArrayList<Note> getNotes(NoteFilter filter) {
		if (filter == null || filter == NoteFilter.all)
			return list("1");
		return list(filter == NoteFilter.records ? "type = ?" : "type != ?", Note.RECORD);
	}

	/** Newest first. */
	private ArrayList<Note> list(String where, String... args) {
		ArrayList<Note> out = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT id, type, catcode, code, title, text, time FROM notes WHERE " + where
				+ " ORDER BY time DESC, id DESC", args)) {
			while (c.moveToNext())
				out.add(new Note(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5), c.getLong(6)));
		}
		return out;
	}

	/** Removes the user's note and records its value for the next sync. */
	public void removeNote(Note note) {
		if (db().delete("notes", "id = ?", new String[] {String.valueOf(note.dbId)}) > 0)
			SavedDB.markDeleted(db(), note.getID());
	}

	public void removeServerNote(Note note) {
		db().delete("notes", SAME, same(note));
	}

	/** Takes the server's title and text for the note, and its local id. */
	public void updateServerNote(Note note) {
		db().update("notes", values(note), SAME, same(note));
		note.dbId = (int) DatabaseUtils.longForQuery(db(), "SELECT id FROM notes WHERE " + SAME, same(note));
	}

	/** Titles a note on a MEDLINE item with the item's favorite title, if it is a favorite. */
	public void updateNoteTitleForCitation(int code, int dbId) {
		FavMedRecord fav = FavoritesDB.getInstance(context).getFavMedRecord(String.valueOf(code));
		if (fav != null) {
			ContentValues cv = new ContentValues();
			cv.put("title", fav.getTitle());
			db().update("notes", cv, "id = ?", new String[] {String.valueOf(dbId)});
		}
	}

	public void removeAll() {
		db().delete("notes", null, null);
	}
}
