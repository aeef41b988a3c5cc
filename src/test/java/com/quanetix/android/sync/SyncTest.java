/*
 * Robolectric tests that drive content sync and assist lookups against StandInServer, a local HTTP
 * server. setUp resets TestContent, starts the server and registers a real SyncService binder, so
 * an activity that binds to SyncService reaches it. Each test writes the base URL, customer key
 * and profile into PropsLoader, and then starts work from a screen, a RecordActivity or ResSyncDB.
 * The sync finishes on another thread, so waitFor pumps the main looper until the expected state
 * appears. The tests cover a full update, failures reported as SyncResult values, and the assist
 * list with its page.
 */
package com.quanetix.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.WebActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.resource.AssistRes;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.SyncService.SyncResult;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.PropsLoader.Property;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Three categories: 12 and 14 are of type content, with 12 carrying an fts property; 30 is of
	 * type web and carries a url. The first test checks that only the content ones get a database
	 * file.
	 */
	private static final String PROFILE = "{\"cats\":[{\"catcode\":12,\"name\":\"Clinical Handbook\",\"type\":\"content\",\"version\":3,"
			+ "\"props\":{\"fts\":\"true\"}},{\"catcode\":14,\"name\":\"Drug Guide\",\"type\":\"content\",\"version\":2},"
			+ "{\"catcode\":30,\"name\":\"Guidelines\",\"type\":\"web\",\"version\":1,\"props\":{\"url\":\"http://127.0.0.1/\"}}],\"features\":{}}";

	/** A screen that counts how often it is built again. */
	public static class Screen extends UBActivity {
		/**
		 * Counts init() calls. A finished sync shows up as inits reaching 1, and a failed one
		 * leaves it at 0.
		 */
		int inits;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			setContentView(new TextView(this));
		}

		@Override
		public void init() {
			// Does not call super.init(), so counting is all a rebuild does on this screen.
			inits++;
		}

		boolean spinning() {
			// In the stub SwipeRefreshLayout, refreshing means its spinner is visible.
			return swipeLayout.isRefreshing();
		}

		/**
		 * Sends a drag straight to the swipe layout: down at y=5, then a move to y=400. The
		 * 395-pixel pull must exceed a quarter of the layout's height for the stub to show its
		 * spinner and call the refresh listener.
		 */
		void pull() {
			long t = android.os.SystemClock.uptimeMillis();
			swipeLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
			swipeLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 5, 400, 0));
		}
	}

	private Application app;
	private String base;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		app = RuntimeEnvironment.getApplication();
		// Returns a URL ending in "/". tearDown stops the server, so each test gets a new server
		// on a new free port and a fresh per-key memory.
		base = StandInServer.start();
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		// Robolectric hands this binder to any bindService call for SyncService's component name.
		// Without it, the app's bind would never connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/**
	 * Saves the values, so sync code that reads PropsLoader sees them. "key-1" is the customer key
	 * that the direct ResSyncDB call below also uses.
	 */
	private void settings(String baseUrl, String profile) {
		PropsLoader p = PropsLoader.getProperties(app);
		p.setProperty(Property.base_url, baseUrl);
		p.setProperty(Property.customer_key, "key-1");
		p.setProperty(Property.profile, profile);
		p.save(app);
	}

	/**
	 * Binds a free loopback port and closes it when the try block ends. The URL then points at a
	 * port where nothing listens, unless something else takes the port in the meantime.
	 */
	private static String closedPortUrl() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}

	/** Runs the main looper until done (the sync works on its own thread). */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round runs the tasks posted to the main looper, then sleeps 10 ms. After 1000
		// rounds, at least 10 seconds, the loop gives up.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Turns a timeout into a test failure rather than a silent pass.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void updateContentFillsResourcesCategoriesAndTheirContent() throws Exception {
		settings(base, PROFILE);
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.callOpenSync();
		// A ProgressDialog is showing right after the call, while the sync is still running.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

		// init() running once marks the end of the sync. By then the dialog must be dismissed and
		// exactly one notification posted.
		waitFor(() -> screen.inits == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
		CategoriesDB cats = CategoriesDB.getCategoriesDB(app);
		assertEquals(3, cats.getCategories(app).size());
		assertEquals("cogniq/assist", ResourceDB.getResourceDB(app).getResourceByType(app, "AST").getExtra());
		// Icons are looked up by category name, with type ICN, and must decode as a bitmap.
		byte[] icon = ResourceDB.getResourceDB(app).getResourceByExtra(app, "Drug Guide", "ICN").getBlob();
		assertTrue(android.graphics.BitmapFactory.decodeByteArray(icon, 0, icon.length) != null);
		ContentCategory handbook = cats.getCategory(app, 12);
		assertEquals("Clinical Handbook", handbook.getName());
		// Properties from the profile, here fts, become category properties.
		assertEquals("true", handbook.getProperty(app, "fts"));
		// The downloaded category database must be a readable SQLite file holding record 1202.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(handbook.getSQLStyleDBPath(app), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT title FROM records WHERE code = 1202", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Atrial Fibrillation", c.getString(0));
		}
		assertTrue(new File(cats.getCategory(app, 14).getSQLStyleDBPath(app)).exists());
		// The web category 30 gets no cat_30.db file.
		assertFalse(new File(UBActivity.getAppPrivateDataDir(app) + "cat_30.db").exists());
	}

	/**
	 * Saves the settings, then starts a sync whose handler collects each message's obj on the main
	 * looper. It waits for the first message and returns that message as the SyncResult.
	 */
	private SyncResult result(Screen screen, String baseUrl, String profile) throws Exception {
		settings(baseUrl, profile);
		List<Object> told = new ArrayList<>();
		screen.callOpenSync(false, new Handler(Looper.getMainLooper(), m -> told.add(m.obj)));
		waitFor(() -> !told.isEmpty());
		return (SyncResult) told.get(0);
	}

	@Test
	public void failuresReachTheCallerAsTheirSyncResult() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		settings(closedPortUrl(), PROFILE);
		// Pulling with the server unreachable starts the spinner. When the sync fails, the spinner
		// stops, a toast shows update_incomplete, and the screen is not rebuilt.
		screen.pull();
		assertTrue(screen.spinning());
		waitFor(() -> !screen.spinning());
		assertEquals(app.getString(R.string.update_incomplete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.inits);

		// An unreachable server and an unparseable profile both give resource_syncing_failed. An
		// empty profile gives fail_null_profile.
		assertEquals(SyncResult.resource_syncing_failed, result(screen, closedPortUrl(), PROFILE));
		assertEquals(SyncResult.fail_null_profile, result(screen, base, ""));
		assertEquals(SyncResult.resource_syncing_failed, result(screen, base, "not a profile"));
		// None of the failed syncs stored an assist resource or any category.
		assertNull(ResourceDB.getResourceDB(app).getResourceByType(app, "AST"));
		assertTrue(CategoriesDB.getCategoriesDB(app).getCategories(app).isEmpty());
	}

	private static RelativeLayout showAssists(Activity activity, String json, String baseUrlExtra) {
		RelativeLayout rl = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.web_data_dialog_rl, null);
		RecordActivity.populateWebDataDialogWithAssistData(activity, new Dialog(activity), rl, json, baseUrlExtra, 7, 1202);
		return rl;
	}

	@Test
	public void assistDataListsTreeSetsAndATapOpensTheTreePage() throws Exception {
		settings(base, PROFILE);
		// Syncs resources directly, without the service, so that AssistRes finds the assist
		// resource.
		assertTrue(new ResSyncDB(app, UBActivity.getAppPrivateDataDir(app), base, "key-1", "ubub", "0", false)
				.syncResources(new SyncStatus(), PROFILE));
		AssistRes assist = new AssistRes(app, 0);
		assertTrue(assist.hasAssistRes());
		TestContent.loadSample(app);
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)
				.putExtra(UBActivity.IntentExtraField.record.name(), new IndexRecord(new RecordUrl("viewdb://12?id=1202"), null))).setup().get();
		record.findViewById(R.id.assist_b).performClick();
		// Tapping the assist button loads the data in the background. The wait ends once the
		// dialog exists and its list has an adapter.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).getAdapter() != null);
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		assertEquals(5, lv.getAdapter().getCount());
		ImageView beta = lv.getAdapter().getView(3, null, lv).findViewById(R.id.beta_iv); // "Rate control" is in beta
		assertTrue(beta.getVisibility() == View.VISIBLE && beta.getDrawable().getIntrinsicWidth() > 0);
		lv.performItemClick(null, 3, 3);
		Intent intent = shadowOf(record).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "cogniq/assist/rate-control/0/1202", intent.getStringExtra(UBActivity.IntentExtraField.url.name()));
		android.webkit.WebView page = TestContent.find(android.webkit.WebView.class,
				Robolectric.buildActivity(WebActivity.class, intent).setup().get().getWindow().getDecorView());
		assertTrue(HttpConn.readUrlToString(shadowOf(page).getLastLoadedUrl(), false, true, null, null, null, null, null).contains("<h1>Rate control</h1>"));

		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

		// Record 1299 must show the no-assist-data message instead of a list.
		TextView error = showAssists(screen, AssistRes.getJSONFromWebUnthreaded(app, 1299), "x").findViewById(R.id.error_message_tv);
		assertEquals(app.getString(R.string.no_assist_data), error.getText().toString());

		// With the server stopped, the fetch for 1202 fails. The list is hidden and some error
		// text is shown. tearDown's later stop finds no server and does nothing.
		StandInServer.stop();
		RelativeLayout rl = showAssists(screen, AssistRes.getJSONFromWebUnthreaded(app, 1202), assist.getAssistBaseUrlExtra());
		assertEquals(View.GONE, rl.findViewById(R.id.lv).getVisibility());
		assertFalse(((TextView) rl.findViewById(R.id.error_message_tv)).getText().toString().isEmpty());
	}
}
