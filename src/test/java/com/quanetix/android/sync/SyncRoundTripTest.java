/*
 * Round-trip tests for favorites and notes sync against a local HTTP server started by
 * StandInServer. setUp points base_url at that server under the customer key "round-trip".
 * newInstall wipes local favorites, notes, sync times and device id, so a later download for the
 * same account behaves like a second device. Tests call SyncFavorites and SyncNotes directly, or
 * go through the screens: pull to refresh on SavedItemActivity, the navigation drawer, and a full
 * path from home into handbook records. held asks the server itself how many items it keeps, which
 * checks uploads apart from the app's local state.
 */
package com.quanetix.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.MainActivity;
import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.drawer.NavDrawerItem;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.IndexView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Favorites and notes go up to the server stand-in and come back to a fresh install of the same account. */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {
	private Application app;
	/**
	 * Set in setUp from the address StandInServer.start returns; held and the raw posts build
	 * their URLs from it.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		app = RuntimeEnvironment.getApplication();
		TestContent.loadSample(app);
		PropsLoader p = PropsLoader.getProperties(app);
		// Saving the properties makes the server address and customer key visible to sync code
		// that reads them later.
		p.setProperty(PropsLoader.Property.base_url, base = StandInServer.start());
		p.setProperty(PropsLoader.Property.customer_key, "round-trip");
		p.save(app);
	}

	@After
	public void tearDown() {
		// Stops the server after each test; setUp starts a new one for the next.
		StandInServer.stop();
	}

	/** Forgets this install's favorites, notes, sync times and device id, as a new install would have none. */
	private void newInstall() {
		FavoritesDB.getInstance(app).removeAll();
		NotesDB.getInstance(app).removeAll();
		// Clearing the stored sync times makes the next sync behave as this install's first.
		app.getSharedPreferences("sync_times", Context.MODE_PRIVATE).edit().clear().commit();
		PropsLoader.getProperties(app).remove(PropsLoader.Property.device_id);
		TestContent.reset();
	}

	/**
	 * Every note built here is on record 1202 of category 12; only the text and date vary.
	 */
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
		// syncUnthreaded runs on the calling thread, so its effects are in place when the next
		// line asserts them.
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		long synced = LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync();
		// A sync that succeeds records a last-sync time above zero.
		assertTrue(synced > 0);

		newInstall();
		assertFalse(FavoritesDB.getInstance(app).containsRecordCode(1202));
		// The new install gets the favorite back from the server together with its "cardio" tag.
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", true, null);
		assertTrue(FavoritesDB.getInstance(app).containsRecordCode(1202));
		assertEquals("[cardio]", FavoritesDB.getInstance(app).getTagsForSavable(rec).toString());

		// The removal is sent up before wiping, so a later new install does not get the favorite
		// back.
		FavoritesDB.getInstance(app).removeRecord(1202);
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		newInstall();
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", true, null);
		assertFalse(FavoritesDB.getInstance(app).containsRecordCode(1202));

		// With the server stopped, the sync fails and the last-sync time stays as it was.
		StandInServer.stop();
		long before = LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync();
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		assertEquals(before, LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync());
	}

	@Test
	public void aNoteWrittenOnOneInstallReachesAnother() throws Exception {
		// Two notes with different text and time, both on record 1202, so both must survive the
		// round trip.
		NotesDB.getInstance(app).addNote(note("check the ECG", "2026-01-02 03:04:05"), false);
		NotesDB.getInstance(app).addNote(note("rate control first", "2026-01-02 03:04:06"), false);
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, false, "round-trip");
		assertTrue(LastNotesSyncTime.getLastNotesSyncTime(app).getLastSync() > 0);

		newInstall();
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, true, "round-trip");
		ArrayList<Note> notes = NotesDB.getInstance(app).getNotesListByCode(1202);
		assertEquals(2, notes.size());

		// Deleting one note and syncing leaves exactly one on the server for the next install.
		NotesDB.getInstance(app).removeNote(notes.get(0));
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, false, "round-trip");
		newInstall();
		SyncNotes.getSyncNotes(app).syncUnthreaded(null, true, "round-trip");
		assertEquals(1, NotesDB.getInstance(app).getNotesListByCode(1202).size());
	}

	@Test
	public void pullToRefreshOnFavoritesSyncsAndRefreshesTheList() throws Exception {
		// The favorite reaches the server, then the local copy is wiped, so only the pull can
		// bring it back into the empty list.
		FavoritesDB.getInstance(app).addRecord(new IndexRecord(new RecordUrl("viewdb://12?id=1203"), null), "Heart Failure", 12);
		SyncFavorites.getSyncFavorites(app).syncUnthreaded("round-trip", false, null);
		newInstall();
		Intent intent = new Intent(app, SavedItemActivity.class).putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG,
				SavedItemActivity.SavedItemType.favorites);
		SavedItemActivity activity = Robolectric.buildActivity(SavedItemActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.saved_list);
		assertEquals(0, list.getCount());

		// The refresh layout is the first child of the content root.
		ViewGroup swipe = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A DOWN at y 5 followed by a MOVE to y 400 is a long downward drag that starts the
		// refresh; no UP event is sent.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 400, 0));
		// Polls about 5 s for the synced favorite to appear in the list.
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, list.getCount());
	}

	/**
	 * Polls up to 1000 rounds, 10 ms apart (about 10 s), idling before each sleep, and fails if
	 * the condition never holds.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the screen that the last one started. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Builds whatever class the recorded intent names, with that intent, so the flow carries
		// on as the app would.
		T a = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Category rows match by getName and other rows by their string value. Every matching row is
	 * clicked, with a null view. Returns null when no screen was started; peek leaves the intent
	 * for next to consume.
	 */
	private static <T extends Activity> T tap(Activity a, ListView list, String name) throws Exception {
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i) instanceof Category ? ((Category) list.getItemAtPosition(i)).getName()
					: list.getItemAtPosition(i)).equals(name))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).peekNextStartedActivity() == null ? null : next(a);
	}

	private static <T extends Activity> T drawer(MainActivity home, NavDrawerItem.DrawerType type) throws Exception {
		ListView drawer = home.findViewById(R.id.drawer_lv);
		// Clicks each drawer entry of the given type, then opens the screen it started, if any.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((NavDrawerItem) drawer.getItemAtPosition(i)).getType() == type)
				shadowOf(drawer).performItemClick(i);
		return shadowOf(home).peekNextStartedActivity() == null ? null : next(home);
	}

	/** The saved items a screen of home lists, after a pull to refresh on it that must end. */
	private static int pulled(MainActivity home, String name) throws Exception {
		// Opens the named entry from home, drags down to refresh, and waits until refreshing stops
		// before counting the rows.
		SavedItemActivity a = tap(home, home.findViewById(R.id.lv), name);
		ViewGroup swipe = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 400, 0));
		waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) swipe).isRefreshing());
		return ((ListView) a.findViewById(R.id.saved_list)).getCount();
	}

	/** How many favorites (favapi) or notes (notesapi) the stand-in keeps for the account. */
	private int held(String api) throws Exception {
		// Posts cmd, subcmd and ck straight to the server. The reply holds the items under
		// favorites_sync.favorites.favorite or notes_sync.notes.note, and the length of that array
		// is returned.
		JSONObject o = new JSONObject(HttpConn.httpPost(base + "cogniq", new ArrayList<>(List.of("cmd", "subcmd", "ck")),
				new ArrayList<>(List.of(api, "sync", "round-trip")), false, null, null, null, null, null));
		return o.getJSONObject(api.equals("favapi") ? "favorites_sync" : "notes_sync").getJSONObject(api.equals("favapi") ? "favorites" : "notes")
				.getJSONArray(api.equals("favapi") ? "favorite" : "note").length();
	}

	@Test
	public void aPullSendsWhatIsNewKeepsAllOfflineAndRepeatsAReplyItCannotApply() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		FavoritesDB.getInstance(app).addRecord(new IndexRecord(new RecordUrl("viewdb://12?id=1203"), null), "Heart Failure", 12);
		NotesDB.getInstance(app).addNote(note("weigh daily", "2026-01-02 03:04:05"), false);
		// Each pull uploads the local item, and the server then holds one favorite and one note.
		assertEquals(1, pulled(home, "Favorites"));
		assertEquals(1, pulled(home, "Notes"));
		assertEquals(1, held("favapi"));
		assertEquals(1, held("notesapi"));

		// another device leaves a favorite without a date: the reply can't be applied, so the sync is not done
		HttpConn.httpPost(base + "cogniq", new ArrayList<>(List.of("cmd", "subcmd", "ck", "fav")),
				new ArrayList<>(List.of("favapi", "sync", "round-trip", "FTD-12-1204")), false, null, null, null, null, null);
		long synced = LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync();
		pulled(home, "Favorites");
		// The reply cannot be applied, so the last-sync time does not move and the next pull
		// repeats the request.
		assertEquals(synced, LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync());

		// Offline, pulls fail, but the lists still show the local items.
		StandInServer.stop();
		assertEquals(1, pulled(home, "Favorites"));
		assertEquals(1, pulled(home, "Notes"));
	}

	/** A new install that has no categories yet, so that home syncs first. */
	private MainActivity home() throws Exception {
		newInstall();
		// With no categories stored, home must sync before listing; the wait below ends when 10
		// entries show.
		CategoriesDB.getCategoriesDB(app).getWritableDatabase().delete("cats", null, null);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ListView) home.findViewById(R.id.lv)).getCount() == 10);
		return home;
	}

	@Test
	public void whatTheUserSavesOutlivesEverySyncAndReachesASecondInstall() throws Exception {
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		// Routes binds to SyncService to this service instance, so the app's bind reaches a
		// running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
		MainActivity home = home();
		Activity index = tap(home, home.findViewById(R.id.lv), "Clinical Handbook");
		// Opens Cardiology inside the handbook's index view.
		tap(index, (ListView) TestContent.find(IndexView.class, index.getWindow().getDecorView()).getCurrentView(), "Cardiology");
		for (String title : new String[] {"Atrial Fibrillation", "Heart Failure"}) {
			// For each record: mark it as a favorite, open its notes, press the third child of the
			// list's parent, type a note and save.
			Activity record = tap(index, (ListView) TestContent.find(IndexView.class, index.getWindow().getDecorView()).getCurrentView(), title);
			record.findViewById(R.id.favorite_b).performClick();
			record.findViewById(R.id.notes_b).performClick();
			Activity notes = next(record);
			ViewGroup list = (ViewGroup) notes.findViewById(R.id.saved_list).getParent();
			list.getChildAt(2).performClick();
			((EditText) notes.findViewById(R.id.notes_text)).setText("check " + title);
			notes.findViewById(R.id.notes_save).performClick();
		}
		// A Literature search for pneumonia: open the first hit, wait for its abstract, and
		// favorite it, making three favorites in all.
		Activity literature = tap(home, home.findViewById(R.id.lv), "Literature");
		((EditText) literature.findViewById(R.id.search_et)).setText("pneumonia");
		((EditText) literature.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> literature.findViewById(R.id.lv) != null && ((ListView) literature.findViewById(R.id.lv)).getCount() > 0);
		((ListView) literature.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		waitFor(() -> literature.findViewById(R.id.medl_abstract_tv) != null
				&& ((TextView) literature.findViewById(R.id.medl_abstract_tv)).getText().length() > 0);
		literature.findViewById(R.id.favorite_b).performClick();

		// Waits until the server holds 3 favorites and 2 notes, so the saves were uploaded without
		// any pull; a failed request counts as not yet.
		waitFor(() -> {
			try {
				return held("favapi") == 3 && held("notesapi") == 2;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(3, pulled(home, "Favorites"));
		assertEquals(2, pulled(home, "Notes"));
		// Updating content through the drawer must leave favorites, notes and history as they were
		// once its dialog closes.
		drawer(home, NavDrawerItem.DrawerType.UPDATE_CONTENT);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, pulled(home, "Favorites"));
		assertEquals(2, pulled(home, "Notes"));
		assertEquals(2, pulled(home, "History"));

		// A second new install downloads the three favorites and two notes.
		home = home();
		assertEquals(3, ((ListView) tap(home, home.findViewById(R.id.lv), "Favorites").findViewById(R.id.saved_list)).getCount());
		assertEquals(2, ((ListView) tap(home, home.findViewById(R.id.lv), "Notes").findViewById(R.id.saved_list)).getCount());

		// The About screen's WebView must have loaded a page whose body has the expected heading.
		WebView about = TestContent.find(WebView.class, drawer(home, NavDrawerItem.DrawerType.ABOUT_US).getWindow().getDecorView());
		assertTrue(HttpConn.readUrlToString(shadowOf(about).getLastLoadedUrl(), false, true, null, null, null, null, null).contains("<h1>About us</h1>"));
	}
}
