package com.quanetix.android.savables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDeletedDB;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedItemActivityTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		ctx = RuntimeEnvironment.getApplication();
		TestContent.loadSample(ctx);
	}

	static Record rec(Context ctx, int code) {
		return Record.createRecord(ctx, "" + code, null, null, 0);
	}

	private SavedItemActivity start(SavedItemActivity.SavedItemType type) {
		Intent i = new Intent(ctx, SavedItemActivity.class).putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, type);
		SavedItemActivity a = Robolectric.buildActivity(SavedItemActivity.class, i).setup().get();
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> titles(SavedItemActivity a) {
		ListView list = a.findViewById(R.id.saved_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((SavedItem) list.getAdapter().getItem(i)).getTitle());
		return out;
	}

	private static void clickRow(SavedItemActivity a, int row, int button) {
		ListView list = a.findViewById(R.id.saved_list);
		list.getAdapter().getView(row, null, list).findViewById(button).performClick();
		idle();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static Record opened(SavedItemActivity a, int row) {
		ListView list = a.findViewById(R.id.saved_list);
		list.performItemClick(null, row, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
		return started.getParcelableExtra(UBActivity.IntentExtraField.record.name());
	}

	@Test
	public void favoritesFilterSearchPinTagRemoveAndOpen() {
		FavoritesDB db = FavoritesDB.getInstance(ctx);
		for (int code : new int[] {1202, 1203, 1204}) {
			Record r = rec(ctx, code);
			r.setTime(code);
			db.addRecord(r, r.getTitle(ctx), 12);
		}
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.favorites_sticky_filter, "citations");
		SavedItemActivity a = start(SavedItemActivity.SavedItemType.favorites);
		assertEquals(List.of(), titles(a));

		a.handleFilterSelection(FavoritesFilterRecyclerAdapter.FilterType.records, "");
		assertEquals(List.of("Hypertension", "Heart Failure", "Atrial Fibrillation"), titles(a));
		assertEquals("records", PropsLoader.getProperties(ctx).getProperty(PropsLoader.Property.favorites_sticky_filter));

		clickRow(a, 2, R.id.saved_item_pin);
		assertEquals("Atrial Fibrillation", titles(a).get(0));

		clickRow(a, 1, R.id.saved_item_tag);
		TagDialogView tags = (TagDialogView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) tags.getChildAt(tags.getChildCount() - 1)).setText("cardio, acute");
		yes();
		assertEquals(List.of("acute", "cardio"), db.getAllTags());

		a.onFilterClick();
		idle();
		ListView choices = (ListView) a.getFragmentManager().findFragmentByTag(FavoritesOnlyFilterFragment.class.getName()).getView();
		choices.performItemClick(null, 5, 0);
		idle();
		assertEquals(List.of("Hypertension"), titles(a));

		a.handleFilterSelection(FavoritesFilterRecyclerAdapter.FilterType.all, "");
		((EditText) a.findViewById(R.id.saved_list_search)).setText("heart");
		assertEquals(List.of("Heart Failure"), titles(a));
		((EditText) a.findViewById(R.id.saved_list_search)).setText("");

		assertEquals("Atrial Fibrillation", opened(a, 0).getTitle(ctx));
		clickRow(a, 0, R.id.saved_item_remove);
		assertEquals(List.of("Hypertension", "Heart Failure"), titles(a));
		assertTrue(!db.containsRecordCode(1202) && db.getTagsForSavable(rec(ctx, 1202)).isEmpty());
	}

	@Test
	public void notesFilterOpenAtAnchorAndRemoveAfterAsking() {
		SavedDataTest.note(ctx, "FTD-12-1203|2020-01-01 00:00:00|Heart Failure|check weight");
		SavedDataTest.note(ctx, "MLU-364-555|2021-01-01 00:00:00|A citation|read");
		SavedItemActivity a = start(SavedItemActivity.SavedItemType.notes);
		assertEquals(List.of("A citation", "Heart Failure"), titles(a));
		a.handleFilterSelection(NoteFilter.records, null);
		assertEquals(List.of("Heart Failure"), titles(a));

		assertEquals("viewdb://12?id=1203#note-1", opened(a, 0).getCurUrl());

		ListView list = a.findViewById(R.id.saved_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		yes();
		assertEquals(List.of(), titles(a));
		assertEquals(1, NotesDeletedDB.getNotesDeletedDB(ctx).getRecordsAfterDate(0).size());
	}

	@Test
	public void recentsNewestFirstAndClearedAfterAsking() {
		HistoryDB.getInstance(ctx).addRecord(rec(ctx, 1202));
		HistoryDB.getInstance(ctx).addRecord(rec(ctx, 1401));
		HistoryDB.getInstance(ctx).addRecord(rec(ctx, 1202));
		SavedItemActivity a = start(SavedItemActivity.SavedItemType.recent);
		assertEquals(2, titles(a).size());
		assertEquals("Atrial Fibrillation", titles(a).get(0));
		assertEquals("Atrial Fibrillation", opened(a, 0).getTitle(ctx));

		a.findViewById(R.id.saved_list_clear).performClick();
		idle();
		yes();
		assertEquals(List.of(), titles(a));
	}
}
