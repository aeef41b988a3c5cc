/*
 * UI tests of the saved-items screens over the sample content: SavedItemActivity for favorites,
 * notes and recents, NotesActivity in list and edit modes, and the favorite, notes and history
 * behaviour of the record screen. start builds an activity with one extra plus notes_record "1202"
 * and then idles the main looper; the list helpers read and click the saved_list rows. Each step
 * that posts work is followed by idle so the lists show its result before they are checked.
 */
package com.quanetix.android.savables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.SavedItemActivity.SavedItemType;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesActivity;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.notes.NotesDeletedDB;
import com.quanetix.android.notes.NotesListView;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.HistoryDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.utility.PropsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedScreensTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		ctx = RuntimeEnvironment.getApplication();
		TestContent.loadSample(ctx);
	}

	static Record rec(Context ctx, int code) {
		// Builds the record from its code as a string.
		return Record.createRecord(ctx, "" + code, null, null, 0);
	}

	private <T extends Activity> T start(Class<T> c, String extra, Object value) {
		// The cast picks the Serializable overload of putExtra for both enums and Strings. Every
		// activity started here also gets notes_record "1202".
		Intent i = new Intent(ctx, c).putExtra(extra, (java.io.Serializable) value)
				.putExtra(IntentExtraField.notes_record.name(), "1202");
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> titles(Activity a) {
		ListView list = a.findViewById(R.id.saved_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(((SavedItem) list.getItemAtPosition(i)).getTitle());
		return out;
	}

	private static void clickRow(Activity a, int row, int button) {
		ListView list = a.findViewById(R.id.saved_list);
		// Asks the adapter for a new view of the row instead of reading the list's children, then
		// clicks the button in it; that button acts on the row's item.
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
		idle();
	}

	private static void longClickYes(Activity a) {
		ListView list = a.findViewById(R.id.saved_list);
		// Calls the long-click listener for row 0 directly, then confirms the dialog it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Record opened(Activity a, int row) {
		((ListView) a.findViewById(R.id.saved_list)).performItemClick(null, row, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
		// Returns the Record passed to RecordActivity, so callers can check which record, and
		// which anchor, opens.
		return started.getParcelableExtra(IntentExtraField.record.name());
	}

	private static void write(View editor, String text) {
		((EditText) editor.findViewById(R.id.notes_text)).setText(text);
		editor.findViewById(R.id.notes_save).performClick();
		idle();
	}

	@Test
	public void favoritesFilterSearchPinTagRemoveAndOpen() {
		FavoritesDB db = FavoritesDB.getInstance(ctx);
		for (int code : new int[] {1202, 1203, 1204}) {
			Record r = rec(ctx, code);
			// Codes are used as times, so 1204 is the newest.
			r.setTime(code);
			db.addRecord(r, r.getTitle(ctx), 12);
		}
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.favorites_sticky_filter, "citations");
		SavedItemActivity a = start(SavedItemActivity.class, SavedItemActivity.SAVED_ITEM_TYPE_ARG, SavedItemType.favorites);
		// The sticky filter "citations" is applied on start and hides all three records.
		assertEquals(List.of(), titles(a));

		a.handleFilterSelection(FavoritesFilterRecyclerAdapter.FilterType.records, "");
		assertEquals(List.of("Hypertension", "Heart Failure", "Atrial Fibrillation"), titles(a));
		// Choosing a filter also stores it as the sticky filter.
		assertEquals("records", PropsLoader.getProperties(ctx).getProperty(PropsLoader.Property.favorites_sticky_filter));

		// Row 2 is the oldest record, Atrial Fibrillation; pinning moves it to the top.
		clickRow(a, 2, R.id.saved_item_pin);
		assertEquals("Atrial Fibrillation", titles(a).get(0));

		// After the pin, row 1 is Hypertension; the text typed is split on commas, and the tags
		// come back sorted.
		clickRow(a, 1, R.id.saved_item_tag);
		TagDialogView tags = (TagDialogView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) tags.getChildAt(tags.getChildCount() - 1)).setText("cardio, acute");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("acute", "cardio"), db.getAllTags());

		a.onFilterClick();
		idle();
		ListView choices = (ListView) a.getFragmentManager().findFragmentByTag(FavoritesOnlyFilterFragment.class.getName()).getView();
		// Position 5 in the filter fragment's list narrows the favorites to the record tagged
		// above.
		choices.performItemClick(null, 5, 0);
		idle();
		assertEquals(List.of("Hypertension"), titles(a));

		a.handleFilterSelection(FavoritesFilterRecyclerAdapter.FilterType.all, "");
		((EditText) a.findViewById(R.id.saved_list_search)).setText("heart");
		// The search box matches "heart" to Heart Failure only.
		assertEquals(List.of("Heart Failure"), titles(a));
		((EditText) a.findViewById(R.id.saved_list_search)).setText("");

		assertEquals("Atrial Fibrillation", opened(a, 0).getTitle(ctx));
		clickRow(a, 0, R.id.saved_item_remove);
		assertEquals(List.of("Hypertension", "Heart Failure"), titles(a));
		// Removing a favorite also drops its tags, the pin among them.
		assertTrue(!db.containsRecordCode(1202) && db.getTagsForSavable(rec(ctx, 1202)).isEmpty());
	}

	@Test
	public void notesFilterOpenAtAnchorAndRemoveAfterAsking() {
		SavedDataTest.note(ctx, "FTD-12-1203|2020-01-01 00:00:00|Heart Failure|check weight");
		SavedDataTest.note(ctx, "MLU-364-555|2021-01-01 00:00:00|A citation|read");
		SavedItemActivity a = start(SavedItemActivity.class, SavedItemActivity.SAVED_ITEM_TYPE_ARG, SavedItemType.notes);
		// Notes are listed newest first: the 2021 note before the 2020 one.
		assertEquals(List.of("A citation", "Heart Failure"), titles(a));
		a.handleFilterSelection(NoteFilter.records, null);
		assertEquals(List.of("Heart Failure"), titles(a));
		// The record opens at the anchor of its note, "#note-1".
		assertEquals("viewdb://12?id=1203#note-1", opened(a, 0).getCurUrl());

		longClickYes(a);
		assertEquals(List.of(), titles(a));
		// Removal after the confirmation logs the note as deleted.
		assertEquals(1, NotesDeletedDB.getNotesDeletedDB(ctx).getRecordsAfterDate(0).size());
	}

	@Test
	public void recentsNewestFirstAndClearedAfterAskingOnceRecreated() {
		for (int code : new int[] {1202, 1401, 1202})
			HistoryDB.getInstance(ctx).addRecord(rec(ctx, code));
		ActivityController<SavedItemActivity> c = Robolectric.buildActivity(SavedItemActivity.class, new Intent(ctx, SavedItemActivity.class)
				.putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, SavedItemType.recent)).setup();
		// After recreate the fragment container must still hold exactly one fragment view.
		c.recreate(); // as after the process was killed in the background
		SavedItemActivity a = c.get();
		idle();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.favorites_fragment_container)).getChildCount());
		assertEquals(List.of("Atrial Fibrillation", "Amiodarone"), titles(a));

		a.findViewById(R.id.saved_list_clear).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(), titles(a));
	}

	@Test
	public void recordNotesAddedInEditorAndRemovedAfterAsking() {
		NotesActivity a = start(NotesActivity.class, IntentExtraField.notes_list.name(), "true");
		NotesListView nlv = (NotesListView) a.findViewById(R.id.saved_list).getParent();
		// Child 1 is shown while the record has no notes and is gone once one is saved.
		assertEquals(View.VISIBLE, nlv.getChildAt(1).getVisibility());
		// Child 2 opens the editor for the record given by notes_record, so its title is Atrial
		// Fibrillation.
		nlv.getChildAt(2).performClick();
		assertEquals("Atrial Fibrillation", ((TextView) a.findViewById(R.id.notes_title)).getText().toString());
		write(nlv.getChildAt(3), "rate control");
		assertEquals(List.of("Atrial Fibrillation"), titles(a));
		assertEquals(View.GONE, nlv.getChildAt(1).getVisibility());

		longClickYes(a);
		assertEquals(List.of(), titles(a));

		// In notes_edit mode saving finishes the activity; the stored ID has the form
		// key|date|title|text.
		a = start(NotesActivity.class, IntentExtraField.notes_edit.name(), "true");
		write(a.findViewById(R.id.notes_text).getRootView(), "ECG first");
		assertTrue(a.isFinishing());
		assertTrue(NotesDB.getInstance(ctx).getNotesListByCode(1202).get(0).getID().matches("FTD-12-1202\\|.*\\|Atrial Fibrillation\\|ECG first"));
	}

	@Test
	public void recordButtonsToggleTheFavoriteOpenNotesAndKeepHistory() throws Exception {
		Intent i = new Intent(ctx, RecordActivity.class).putExtra(IntentExtraField.record.name(),
				new com.quanetix.android.record.IndexRecord(new com.quanetix.android.record.RecordUrl("viewdb://12?id=1202"), null));
		RecordActivity a = Robolectric.buildActivity(RecordActivity.class, i).setup().get();
		idle();
		// Opening the record adds it to history, at the front.
		assertEquals(1202, HistoryDB.getInstance(ctx).getRecords().get(0).getRecord().id);

		a.findViewById(R.id.favorite_b).performClick();
		idle();
		assertTrue(FavoritesDB.getInstance(ctx).containsRecordCode(1202));
		assertTrue(a.findViewById(R.id.favorite_b).isSelected());
		// Saving a favorite shows a toast starting with the record's title.
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Atrial Fibrillation"));
		a.findViewById(R.id.favorite_b).performClick();
		idle();
		assertTrue(!FavoritesDB.getInstance(ctx).containsRecordCode(1202));

		a.findViewById(R.id.notes_b).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult notes = shadowOf(a).getNextStartedActivityForResult();
		// The notes button starts the notes screen for a result, with request code 7 and the
		// record's code as a String.
		assertEquals(7, notes.requestCode);
		assertEquals("1202", notes.intent.getStringExtra(IntentExtraField.notes_record.name()));
		NotesDB.getInstance(ctx).addNote(com.quanetix.android.notes.Note.toNote(new org.json.JSONObject().put("catcode", 12)
				.put("code", 1202).put("text", "my mark").put("date", "2026-01-02 03:04:05")), false);
		// Delivering the result makes the record screen reload its page, which then holds the note
		// text and a "note-" anchor.
		shadowOf(a).receiveResult(notes.intent, Activity.RESULT_OK, null);
		idle();
		String html = shadowOf(TestContent.find(com.quanetix.android.view.RecordView.class, a.getWindow().getDecorView()).getWV())
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("my mark") && html.contains("name=\"note-"));
	}
}
