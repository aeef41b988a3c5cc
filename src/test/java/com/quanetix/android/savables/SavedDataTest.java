/*
 * Tests FavoritesDB and NotesDB directly over the sample content: the order favorites come back
 * in, tags and the pin, queries by change time, the logs of deleted keys, the note ID format, and
 * updates and removals coming from the server. parse and note are shared with SavedScreensTest.
 */
package com.quanetix.android.savables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanetix.android.TestContent;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.notes.NotesDeletedDB;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.FavoritesDeletedDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedDataTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		ctx = RuntimeEnvironment.getApplication();
		TestContent.loadSample(ctx);
	}

	/** A note as the server sends it: its sync value split into fields. */
	static Note parse(String value) {
		try {
			// Splits on '|' into at most four parts, so the note text may itself contain '|'.
			// Example: "FTD-12-1202|2024-01-02 03:04:05|Atrial Fibrillation|rate control first"
			// gives type FTD, catcode 12, code 1202, then date, title and text.
			String[] p = value.split("\\|", 4), key = p[0].split("-");
			return Note.toNote(new JSONObject().put("type", key[0]).put("catcode", key[1]).put("code", key[2])
					.put("date", p[1]).put("title", p[2]).put("text", p[3]));
		} catch (Exception e) {
			// Wrapped in AssertionError so callers can use the helper without declaring checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	/** Stores the note as from the server. */
	static Note note(Context ctx, String value) {
		Note n = parse(value);
		NotesDB.getInstance(ctx).addNote(n, true);
		return n;
	}

	private List<String> titles(List<FavMedRecord> favs) {
		List<String> out = new ArrayList<>();
		for (FavMedRecord f : favs)
			out.add(f.getTitle() + (f.isPinned() ? "*" : "") + (f.getDetail().isEmpty() ? "" : " " + f.getDetail()));
		return out;
	}

	@Test
	public void favoritesTagsPinFirstChangesAndRemovedKeysByDate() throws Exception {
		FavoritesDB db = FavoritesDB.getInstance(ctx);
		Record af = SavedScreensTest.rec(ctx, 1202), hf = SavedScreensTest.rec(ctx, 1203);
		// Times 1000 and 2000 set the order: the records filter lists the newer Heart Failure
		// first.
		af.setTime(1000);
		hf.setTime(2000);
		db.addRecord(af, "Atrial Fibrillation", 12);
		db.addSavable(hf, false);
		assertTrue(db.containsRecordCode(1203) && !db.containsRecordCode(1204));
		assertEquals("FTD-12-1203", db.getFavMedRecord("1203").getRecord().getKeyString());
		assertEquals(List.of("Heart Failure", "Atrial Fibrillation"), titles(db.getFavorites(FilterType.records, "", null)));

		// One millisecond before now, so only changes made from here on count; the saved times of
		// 1000 and 2000 are older.
		long before = System.currentTimeMillis() - 1;
		assertEquals(0, db.getFavMedRecordsByDate(ctx, before).size());
		// Tagging counts as a change, so Atrial Fibrillation is then found by date; the pin puts
		// it first whatever its time.
		db.addTagsToDB(af, new ArrayList<>(List.of(FavoritesDB.PIN, "cardio")), true);
		assertEquals(List.of("Atrial Fibrillation* cardio", "Heart Failure"), titles(db.getFavorites(FilterType.all, "", null)));
		assertEquals(List.of("Atrial Fibrillation* cardio"), titles(db.getFavMedRecordsByDate(ctx, before)));
		db.removeRecFromSpecificTags(af, new ArrayList<>(List.of(FavoritesDB.PIN)), true);
		// Without the pin the list returns to time order, keeping the cardio tag.
		assertEquals(List.of("Heart Failure", "Atrial Fibrillation cardio"), titles(db.getFavorites(null, null, null)));

		db.removeRecord(1202);
		db.removeRecFromAllTags("FTD-12-1202");
		FavoritesDeletedDB deleted = FavoritesDeletedDB.getFavoritesDeletedDB(ctx);
		// Removing the record logs its key as deleted after before, and nothing after now.
		assertEquals(List.of("FTD-12-1202"), deleted.getRecordsAfterDate(before));
		assertEquals(List.of(), deleted.getRecordsAfterDate(System.currentTimeMillis()));
		db.addRecord(af, "Atrial Fibrillation", 12);
		// Adding the record again clears its entry from the deleted log.
		assertEquals(List.of(), deleted.getRecordsAfterDate(0));
		db.removeAll();
		assertEquals(List.of(), db.getFavorites(FilterType.all, "", ""));
	}

	@Test
	public void noteValueRoundTripAndServerUpdatesAndRemovals() {
		String value = "FTD-12-1202|2024-01-02 03:04:05|Atrial Fibrillation|rate control first";
		NotesDB db = NotesDB.getInstance(ctx);
		// A note's ID is the whole pipe-joined value it was made from.
		assertEquals(value, note(ctx, value).getID());
		Note changed = parse(value.replace("rate control first", "anticoagulate"));
		// Matching uses the key and date: a changed text still matches, while a date one second
		// later does not.
		assertTrue(db.containsNote(changed));
		assertFalse(db.containsNote(parse(value.replace(":05|", ":06|"))));
		db.updateServerNote(changed);
		assertEquals(changed.getID(), db.getNotesListByCode(1202).get(0).getID());
		// Notes stored as from the server are not reported as changed after now.
		assertEquals(List.of(), db.getNotesByDate(System.currentTimeMillis()));

		long before = System.currentTimeMillis() - 1;
		db.removeNote(db.getNotesListByCode(1202).get(0));
		NotesDeletedDB deleted = NotesDeletedDB.getNotesDeletedDB(ctx);
		// Removing a note logs its ID as deleted.
		assertEquals(List.of(changed.getID()), deleted.getRecordsAfterDate(before));
		assertEquals(List.of(), deleted.getRecordsAfterDate(System.currentTimeMillis()));
		note(ctx, value);
		// The note is stored again, then removed the way a server removal is, leaving none for
		// code 1202.
		db.removeServerNote(parse(value));
		assertEquals(List.of(), db.getNotesListByCode(1202));
	}
}
