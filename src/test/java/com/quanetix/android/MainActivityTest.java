package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.model.CategoryListModel;
import com.quanetix.android.resource.ResourceDB;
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

import java.util.ArrayList;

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
		assertEquals("[Favorites, Notes, Clinical Handbook, Drug Guide, History]", names(new ArrayList<Category>() {
			{
				for (int i = 0; i < model.getCount(); i++)
					add(model.getItem(i));
			}
		}).toString());

		Intent content = tap(activity, 2);
		assertEquals(IndexActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(12, ((ContentCategory) content.getParcelableExtra(UBActivity.IntentExtraField.category.name())).getCatCode());

		Intent favorites = tap(activity, 0);
		assertEquals(SavedItemActivity.class.getName(), favorites.getComponent().getClassName());
		assertEquals(SavedItemActivity.SavedItemType.favorites, favorites.getSerializableExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG));
	}

	@Test
	public void firstStartWithoutCategoriesSyncsThemFromTheServer() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		com.quanetix.android.category.CategoriesDB.getCategoriesDB(app).getWritableDatabase().delete("cats", null, null);
		com.quanetix.android.utility.PropsLoader props = com.quanetix.android.utility.PropsLoader.getProperties(app);
		props.setProperty(com.quanetix.android.utility.PropsLoader.Property.base_url, StandInServer.start());
		props.save(app);
		com.quanetix.android.sync.SyncService service = Robolectric.buildService(com.quanetix.android.sync.SyncService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.quanetix.android.sync.SyncService.class),
				service.onBind(null));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView lv = activity.findViewById(R.id.lv);
			assertEquals(0, lv.getAdapter().getCount());
			for (int i = 0; i < 1000 && lv.getAdapter().getCount() == 0; i++) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals(9, lv.getAdapter().getCount());
			assertEquals("[Heart]", com.quanetix.android.flashcards.SyncGrasp.getInstance(app).getDecks().toString());
			assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
		} finally {
			StandInServer.stop();
		}
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void tabletOpensTwoPaneScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(UBActivity.getTabMode());
		assertEquals(IndexAndRecActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
		assertEquals(SavedItemTabletActivity.class.getName(), tap(activity, 4).getComponent().getClassName());
	}

	@Test
	public void orderComesFromStoredProfileThenSr2ThenSrt() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (1, 'SRT', NULL, ?)", new Object[] {"14,12".getBytes()});
		assertEquals("[Favorites, Notes, Drug Guide, Clinical Handbook, History]", names(CategoryListModel.loadCategories(ctx)).toString());

		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (2, 'SR2', NULL, ?)",
				new Object[] {"[{\"order\":2,\"type\":\"category\",\"value\":\"14\"},{\"order\":1,\"type\":\"feature\",\"value\":\"recent\"}]".getBytes()});
		assertEquals("[Favorites, Notes, History, Drug Guide, Clinical Handbook]", names(CategoryListModel.loadCategories(ctx)).toString());

		ArrayList<Category> stored = CategoryListModel.loadCategories(ctx);
		stored.add(0, stored.remove(3));
		UBUserSettingsDB.getInstance(ctx).set(UBUserSetting.UserSettingType.config.ordinal(), "RESOURCE_ORDER_PROFILE",
				com.quanetix.android.model.CatsInOrder.createCatJSONArray(stored).toString());
		assertEquals("[Drug Guide, Favorites, Notes, History, Clinical Handbook]", names(CategoryListModel.loadCategories(ctx)).toString());
	}
}
