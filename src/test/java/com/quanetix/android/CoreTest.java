/*
 * Robolectric tests of app-wide pieces: stored properties and settings, categories built from rows
 * of the cats table, the category icon cache, the home screen's drawer, static helpers of
 * UBActivity and the redirect of a web category. Each test first calls TestContent.reset() and
 * then works on the Robolectric application. Several tests write rows straight into the app's
 * SQLite databases, so the code under test reads the same tables the app itself would use.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.DrugInteractionsCategory;
import com.quanetix.android.category.WebCategory;
import com.quanetix.android.drawer.NavDrawerItem;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.sync.OnBoardingWebView;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.PropsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * The Robolectric application; every database, property and settings singleton below is
	 * reached through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Runs before any singleton is fetched in a test, so each test starts from the state
		// reset() sets up.
		TestContent.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsComeFromDefaultsAndSurviveReload() {
		// The first read returns the default customer key and a signed-in flag, before anything
		// has been saved.
		PropsLoader props = PropsLoader.getProperties(app);
		assertEquals("demo-key", props.getCustomerKey());
		assertEquals(OnBoardingWebView.SignInFlag.signed_in, props.getSignInFlag());
		// The device ID is taken before the reload so that it can be compared after resetInstance.
		String id = UBActivity.getDeviceID(app);
		props.setProperty(PropsLoader.Property.customer_key, "other");
		props.save(app);
		// Drops the cached PropsLoader, so the next getProperties must read what save wrote;
		// without it, "other" would come back from memory alone.
		PropsLoader.resetInstance();
		assertEquals("other", PropsLoader.getProperties(app).getCustomerKey());
		assertEquals(id, UBActivity.getDeviceID(app));

		// The same key is written twice and "false" is read back, so set replaces the earlier
		// value. The int 0 is read back under UserSettingType.config, which ties the test to
		// config being ordinal 0.
		UBUserSettingsDB.getInstance(app).set(0, "alertstester", "true");
		UBUserSettingsDB.getInstance(app).set(0, "alertstester", "false");
		assertEquals("false", UBUserSettingsDB.getInstance(app).getValue(com.quanetix.android.sync.UBUserSetting.UserSettingType.config, "alertstester"));
		assertTrue(UBGroupSettingsDB.getInstance(app).getSettingsOfTypeAndName(0, null).isEmpty());
	}

	@Test
	public void categoriesAreBuiltByTypeAndParcelled() {
		// Columns are code, name, type string, a flag and a JSON blob; the type string ("dif",
		// "web") decides which subclass getCategory returns.
		SQL("INSERT INTO cats VALUES (602, 'Interactions', 'dif', 1, '{}')");
		SQL("INSERT INTO cats VALUES (900, 'Site', 'web', 1, '{\"url\":\"http://127.0.0.1/x\",\"resid\":\"7\"}')");
		CategoriesDB db = CategoriesDB.getCategoriesDB(app);
		assertTrue(db.getCategory(app, 602) instanceof DrugInteractionsCategory);
		// resid is stored as the JSON string "7", but getResId returns the int 7.
		WebCategory web = (WebCategory) db.getCategory(app, 900);
		assertEquals(7, web.getResId());
		// An unknown code gives null rather than an exception.
		assertNull(db.getCategory(app, 1));

		Parcel p = Parcel.obtain();
		p.writeParcelable(web, 0);
		// Rewinds the parcel before reading; without this, readParcelable would start past the
		// data just written.
		p.setDataPosition(0);
		WebCategory copy = p.readParcelable(ContentCategory.class.getClassLoader());
		assertEquals("http://127.0.0.1/x", copy.getUrl());
		assertEquals(900, copy.getCatCode());
	}

	/**
	 * Runs raw SQL with no bound arguments on the categories database.
	 */
	private void SQL(String sql) {
		CategoriesDB.getCategoriesDB(app).getWritableDatabase().execSQL(sql);
	}

	@Test
	public void iconsComeFromIcnResourcesAndOnlyLoadedOnesAreCached() throws Exception {
		TestContent.loadSample(app);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 bitmap encoded as PNG becomes the blob of an ICN resource named "Drug Guide", the
		// name of category 14 in the sample.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ResourceDB.getResourceDB(app).getWritableDatabase().execSQL("INSERT INTO resources VALUES (5, 'ICN', 'Drug Guide', ?)", new Object[] {png.toByteArray()});
		CatImageCache cache = CatImageCache.getCatImageCache();
		// The cache is a shared singleton, so it is cleared before counting, or entries left by
		// earlier tests would change size().
		cache.clear();
		ImageView iv = new ImageView(app);
		cache.getCatIcon(app, CategoriesDB.getCategoriesDB(app).getCategory(app, 14), iv, false);
		assertNotNull(iv.getDrawable());
		// Category 12 has no ICN row, so nothing is cached for it. The single entry is keyed by
		// the resource name, not by the category code.
		cache.getCatIcon(app, CategoriesDB.getCategoriesDB(app).getCategory(app, 12), new ImageView(app), false);
		assertEquals(1, cache.size());
		assertTrue(cache.containsKey("Drug Guide"));
	}

	@Test
	public void drawerShowsItemsByFlagsAndActsOnThem() throws Exception {
		TestContent.loadSample(app);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = activity.findViewById(R.id.drawer_lv);
		// Starts at -1; the loop records the position of each drawer type it finds.
		int support = -1, signOut = -1, manage = -1;
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			NavDrawerItem.DrawerType type = ((NavDrawerItem) drawer.getAdapter().getItem(i)).getType();
			if (type == NavDrawerItem.DrawerType.GET_SUPPORT)
				support = i;
			else if (type == NavDrawerItem.DrawerType.SIGN_OUT)
				signOut = i;
			else if (type == NavDrawerItem.DrawerType.MANAGE_CONTENT)
				manage = i;
		}
		assertTrue(manage > 0);
		// Tapping Up on the home screen logs exactly one analytics event whose message starts with
		// "settings_open ".
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("settings_open ")).count());

		// The support item starts an ACTION_SENDTO intent.
		shadowOf(drawer).performItemClick(support);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

		// Signing out empties the customer key and leaves the home list with zero rows.
		shadowOf(drawer).performItemClick(signOut);
		assertEquals("", PropsLoader.getProperties(app).getCustomerKey());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void recordScreenAsksForTheIndexAndHelpersWork() {
		// A plain Activity is enough, because goBackToIndex only sets the result and finishes the
		// activity it is given.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UBActivity.goBackToIndex(activity, 12, 4, true);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(12, result.getIntExtra(UBActivity.IntentExtraField.cat_code.name(), -1));
		assertEquals(4, result.getIntExtra(UBActivity.IntentExtraField.index_node.name(), -1));
		assertTrue(activity.isFinishing());

		// Posts a single notification, so the manager holds exactly one.
		UBActivity.sendNotif(app, 3, R.drawable.img_notification_done_syncing, "t", "done", null, true);
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

		((UBAndroid) app).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.home_view, null, null, "Main", null);
		// Other events may have been logged too, so the loop ORs over every line looking for a
		// home_view entry that mentions "displayed".
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
			logged |= item.msg.startsWith("home_view ") && item.msg.contains("displayed");
		assertTrue(logged);
		assertFalse(UBActivity.hasFulltextSearch());
	}

	@Test
	public void webCategoryOpensItsPage() {
		SQL("INSERT INTO cats VALUES (900, 'Site', 'web', 1, '{\"url\":\"http://127.0.0.1/site\"}')");
		Intent intent = new Intent(app, IndexActivity.class).putExtra(UBActivity.IntentExtraField.category.name(),
				CategoriesDB.getCategoriesDB(app).getCategory(app, 900));
		// When IndexActivity is given a web category, it starts WebActivity with the category's
		// url and finishes itself instead of showing an index.
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/site", web.getStringExtra(UBActivity.IntentExtraField.url.name()));
		assertTrue(activity.isFinishing());
	}
}
