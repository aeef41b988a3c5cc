/*
 * Robolectric tests of the home screen and what it opens. They cover the order of the category
 * list and where a tap leads, a first start that fetches categories from StandInServer through a
 * bound SyncService, routing on tablets, Up on the saved-items screens, and how the list order is
 * chosen. The order comes first from a stored user profile, then from an SR2 resource, then from
 * an SRT resource. setUp resets the state and loads the sample content before each test.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.drawer.NavDrawerItem;
import com.quanetix.android.model.CategoryListModel;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.savables.FavoritesOnlyFilterFragment;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		TestContent.loadSample(RuntimeEnvironment.getApplication());
	}

	private static ArrayList<String> names(ArrayList<Category> cats) {
		ArrayList<String> list = new ArrayList<>();
		for (Category c : cats)
			list.add(c.getName());
		return list;
	}

	/**
	 * Taps a home row and returns the intent it started, or null if it started none.
	 */
	private static Intent tap(MainActivity activity, int position) {
		ListView lv = activity.findViewById(R.id.lv);
		shadowOf(lv).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeListsCategoriesInOrderAndOpensThem() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lv = activity.findViewById(R.id.lv);
		CategoryListModel model = (CategoryListModel) lv.getAdapter();
		// The list is collected through an anonymous ArrayList whose initializer copies every
		// adapter item. Favorites and Notes come first, the content categories follow, and History
		// comes last.
		assertEquals("[Favorites, Notes, Clinical Handbook, Drug Guide, History]", names(new ArrayList<Category>() {
			{
				for (int i = 0; i < model.getCount(); i++)
					add(model.getItem(i));
			}
		}).toString());

		// Position 2 is Clinical Handbook, which opens IndexActivity with category 12.
		Intent content = tap(activity, 2);
		assertEquals(IndexActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(12, ((ContentCategory) content.getParcelableExtra(UBActivity.IntentExtraField.category.name())).getCatCode());

		// Position 0 opens SavedItemActivity with the favorites type.
		Intent favorites = tap(activity, 0);
		assertEquals(SavedItemActivity.class.getName(), favorites.getComponent().getClassName());
		assertEquals(SavedItemActivity.SavedItemType.favorites, favorites.getSerializableExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG));
	}

	@Test
	public void firstStartWithoutCategoriesSyncsThemFromTheServer() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// With every row of cats deleted, the home list starts empty, which triggers the
		// first-start sync.
		com.quanetix.android.category.CategoriesDB.getCategoriesDB(app).getWritableDatabase().delete("cats", null, null);
		com.quanetix.android.utility.PropsLoader props = com.quanetix.android.utility.PropsLoader.getProperties(app);
		// base_url points at StandInServer and is saved, so the sync reads it.
		props.setProperty(com.quanetix.android.utility.PropsLoader.Property.base_url, StandInServer.start());
		props.save(app);
		com.quanetix.android.sync.SyncService service = Robolectric.buildService(com.quanetix.android.sync.SyncService.class).create().get();
		// Binds the created service by hand, so that bindService returns this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.quanetix.android.sync.SyncService.class),
				service.onBind(null));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView lv = activity.findViewById(R.id.lv);
			// The list is still empty right after setup, because the categories arrive
			// asynchronously.
			assertEquals(0, lv.getAdapter().getCount());
			// Polls up to 1000 times, draining the looper and sleeping 10 ms each time, until rows
			// appear.
			for (int i = 0; i < 1000 && lv.getAdapter().getCount() == 0; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// After the sync there are 10 rows, the drawer has gained alert settings and
			// reordering, a deck "Heart" is present and one notification has been posted.
			assertEquals(10, lv.getAdapter().getCount());
			ArrayList<NavDrawerItem.DrawerType> drawer = new ArrayList<>();
			ListView drawerList = activity.findViewById(R.id.drawer_lv);
			for (int i = 0; i < drawerList.getCount(); i++)
				drawer.add(((NavDrawerItem) drawerList.getItemAtPosition(i)).getType());
			assertTrue(drawer.containsAll(List.of(NavDrawerItem.DrawerType.ALERT_SETTINGS, NavDrawerItem.DrawerType.REORDER_RESOURCES)));
			assertEquals("[Heart]", com.quanetix.android.flashcards.SyncGrasp.getInstance(app).getDecks().toString());
			assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
		} finally {
			// Stops the server even when an assertion fails, so it does not outlive this test.
			StandInServer.stop();
		}
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletOpensTwoPaneScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sw720dp qualifier puts the app in tab mode. Position 2 then opens the two-pane
		// IndexAndRecActivity, and position 4 (History) opens SavedItemTabletActivity.
		assertTrue(UBActivity.getTabMode());
		assertEquals(IndexAndRecActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
		assertEquals(SavedItemTabletActivity.class.getName(), tap(activity, 4).getComponent().getClassName());
	}

	private static void up(Activity activity) {
		// Taps Up and advances the clock one second, so that delayed work and animations finish.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void upOnSavedItemsClosesTheOpenFilterOnlyThenGoesHome() {
		Activity saved = Robolectric.buildActivity(SavedItemActivity.class, tap(Robolectric.buildActivity(MainActivity.class).setup().get(), 0))
				.setup().get();
		// Opens the favorites-only filter fragment. The first Up removes only the filter; the
		// second Up finishes the screen and starts MainActivity.
		saved.findViewById(R.id.saved_list_filter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String filter = FavoritesOnlyFilterFragment.class.getName();
		assertNotNull(saved.getFragmentManager().findFragmentByTag(filter));
		up(saved);
		assertNull(saved.getFragmentManager().findFragmentByTag(filter));
		assertFalse(saved.isFinishing());
		up(saved);
		assertTrue(saved.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw720dp-port")
	public void upOnTabletSavedItemsInPortraitBringsTheListBack() {
		// Adds one favorite so that the saved list has a row 0 to pick.
		Record r = Record.createRecord(RuntimeEnvironment.getApplication(), "1202", null, null, 1202);
		FavoritesDB.getInstance(RuntimeEnvironment.getApplication()).addRecord(r, "Atrial Fibrillation", 12);
		Activity saved = Robolectric.buildActivity(SavedItemTabletActivity.class, tap(Robolectric.buildActivity(MainActivity.class).setup().get(), 0))
				.setup().get();
		((ListView) saved.findViewById(R.id.saved_list)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View left = saved.findViewById(R.id.favorites_fragment_container);
		// Picking an item slides the left pane off screen (negative translation). Up brings it
		// back to 0 and keeps the screen open.
		assertTrue(left.getTranslationX() < 0);
		up(saved);
		assertEquals(0, left.getTranslationX(), 0);
		assertFalse(saved.isFinishing());
	}

	@Test
	public void orderComesFromStoredProfileThenSr2ThenSrt() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// The SRT bytes "14,12" put Drug Guide before Clinical Handbook, while Favorites, Notes
		// and History keep their places.
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (1, 'SRT', NULL, ?)", new Object[] {"14,12".getBytes()});
		assertEquals("[Favorites, Notes, Drug Guide, Clinical Handbook, History]", names(CategoryListModel.loadCategories(ctx)).toString());

		// SR2 overrides SRT: order 1 is the recent feature (History), order 2 is category 14, and
		// the unlisted category 12 comes after them.
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (2, 'SR2', NULL, ?)",
				new Object[] {"[{\"order\":2,\"type\":\"category\",\"value\":\"14\"},{\"order\":1,\"type\":\"feature\",\"value\":\"recent\"}]".getBytes()});
		assertEquals("[Favorites, Notes, History, Drug Guide, Clinical Handbook]", names(CategoryListModel.loadCategories(ctx)).toString());

		ArrayList<Category> stored = CategoryListModel.loadCategories(ctx);
		// Moves item 3 (Drug Guide) to the front and saves the list as RESOURCE_ORDER_PROFILE. The
		// stored profile then wins over both resources.
		stored.add(0, stored.remove(3));
		UBUserSettingsDB.getInstance(ctx).set(UBUserSetting.UserSettingType.config.ordinal(), "RESOURCE_ORDER_PROFILE",
				com.quanetix.android.model.CatsInOrder.createCatJSONArray(stored).toString());
		assertEquals("[Drug Guide, Favorites, Notes, History, Clinical Handbook]", names(CategoryListModel.loadCategories(ctx)).toString());
	}
}
