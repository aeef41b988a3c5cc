package com.quanetix.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.utility.PropsLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Favorites and notes go up to the server stand-in and come back to a fresh install of the same account. */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		app = RuntimeEnvironment.getApplication();
		TestContent.loadSample(app);
		PropsLoader p = PropsLoader.getProperties(app);
		p.setProperty(PropsLoader.Property.base_url, StandInServer.start());
		p.setProperty(PropsLoader.Property.customer_key, "round-trip");
		p.save(app);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/** Forgets this install's favorites, notes, sync times and device id, as a new install would have none. */
	private void newInstall() {
		FavoritesDB.getInstance(app).removeAll();
		NotesDB.getInstance(app).removeAll();
		app.getSharedPreferences("sync_times", Context.MODE_PRIVATE).edit().clear().commit();
		PropsLoader.getProperties(app).remove(PropsLoader.Property.device_id);
		TestContent.reset();
	}

	private static Note note(String text, String date) throws Exception {
		return Note.toNote(new JSONObject().put("catcode", 12).put("code", 1202).put("title", "Atrial Fibrillation")
				.put("text", text).put("date", date));
	}

	@Test
	public void favoritesAndTagsReachANewInstallAndRemovalsFollow() {
		FavoritesDB favs = FavoritesDB.getInstance(app);
		IndexRecord rec = new IndexRecord(new RecordUrl("viewdb://12?id=1202"), null);
		favs.addRecord(rec, "Atrial Fibrillation", 12);
		favs.addTagsToDB(rec, new ArrayList<>(Arrays.asList("cardio")), true);
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		long synced = LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync();
		assertTrue(synced > 0);

		newInstall();
		assertFalse(FavoritesDB.getInstance(app).containsRecordCode(1202));
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", true, null);
		assertTrue(FavoritesDB.getInstance(app).containsRecordCode(1202));
		assertEquals("[cardio]", FavoritesDB.getInstance(app).getTagsForSavable(rec).toString());

		FavoritesDB.getInstance(app).removeRecord(1202);
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		newInstall();
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", true, null);
		assertFalse(FavoritesDB.getInstance(app).containsRecordCode(1202));

		StandInServer.stop();
		long before = LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync();
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		assertEquals(before, LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync());
	}

	@Test
	public void aNoteWrittenOnOneInstallReachesAnother() throws Exception {
		NotesDB.getInstance(app).addNote(note("check the ECG", "2026-01-02 03:04:05"), false);
		NotesDB.getInstance(app).addNote(note("rate control first", "2026-01-02 03:04:06"), false);
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, false, "round-trip");
		assertTrue(LastNotesSyncTime.getLastNotesSyncTime(app).getLastSync() > 0);

		newInstall();
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, true, "round-trip");
		ArrayList<Note> notes = NotesDB.getInstance(app).getNotesListByCode(1202);
		assertEquals(2, notes.size());

		NotesDB.getInstance(app).removeNote(notes.get(0));
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, false, "round-trip");
		newInstall();
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, true, "round-trip");
		assertEquals(1, NotesDB.getInstance(app).getNotesListByCode(1202).size());
	}

	@Test
	public void pullToRefreshOnFavoritesSyncsAndRefreshesTheList() throws Exception {
		FavoritesDB.getInstance(app).addRecord(new IndexRecord(new RecordUrl("viewdb://12?id=1203"), null), "Heart Failure", 12);
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		newInstall();
		Intent intent = new Intent(app, SavedItemActivity.class).putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG,
				SavedItemActivity.SavedItemType.favorites);
		SavedItemActivity activity = Robolectric.buildActivity(SavedItemActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.saved_list);
		assertEquals(0, list.getCount());

		ViewGroup swipe = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 400, 0));
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, list.getCount());
	}
}
