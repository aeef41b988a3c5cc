package com.quanetix.android.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.GraspStudyActivity;
import com.quanetix.android.MainActivity;
import com.quanetix.android.R;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.drawer.NavDrawerItem;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.ResSyncDB;
import com.quanetix.android.sync.SyncService;
import com.quanetix.android.sync.SyncStatus;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.PropsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Fetched when the test object is built, before setUp runs.
	 */
	private final UBUserSettingsDB user = UBUserSettingsDB.getInstance(ctx);
	/**
	 * Type key under which alerts are kept among the group settings.
	 */
	private static final int ALERT = UBUserSetting.GroupSettingType.alert.ordinal();

	@Before
	public void setUp() {
		TestContent.reset();
		UBAlertsDB.resetInstance();
	}

	/**
	 * Stores one group alert named by its id. For example, groupAlert(4, external_web, 346) stores
	 * name "4" with {"type":<ordinal>,"catcode":346,"title":"Alert 4"}.
	 */
	private void groupAlert(int id, UBAlert.AlertType type, int catCode) {
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "" + id,
				"{\"type\":" + type.ordinal() + ",\"catcode\":" + catCode + ",\"title\":\"Alert " + id + "\"}");
	}

	/**
	 * Returns the ids of the stored alerts, space separated, in the store's order. Passing -1 for
	 * both arguments is treated here as no filter, and an empty store gives "".
	 */
	private String storedIds() {
		StringBuilder ids = new StringBuilder();
		for (UBAlert a : UBAlertsDB.getInstance(ctx).getAlertsOfTypeAndName(-1, -1))
			ids.append(a.getContentValues().getAsString("id")).append(' ');
		return ids.toString().trim();
	}

	/**
	 * Asks whether the alert settings menu has anything to show, given every alert group setting
	 * (a null name).
	 */
	private boolean menuShown() {
		return UBActivity.getAlertsForAlertSettingsMenu(ctx,
				UBGroupSettingsDB.getInstance(ctx).getSettingsOfTypeAndName(ALERT, null), null, null, null, null, true);
	}

	@Test
	public void copyKeepsAlertsNotHiddenByIdTypeOrCategory() {
		groupAlert(9, UBAlert.AlertType.none, -1);
		// A lone alert of type none is not enough to show the menu.
		assertFalse(menuShown());
		groupAlert(1, UBAlert.AlertType.doc, 12);
		groupAlert(2, UBAlert.AlertType.product, -1);
		groupAlert(3, UBAlert.AlertType.urgent_doc, -1);
		groupAlert(4, UBAlert.AlertType.external_web, 346);
		groupAlert(5, UBAlert.AlertType.doc, -1);
		// Neither this entry (a non-numeric name) nor the next (no catcode or title) ends up among
		// the stored ids below.
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "x", "{\"title\":\"bad id\"}");
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "6", "{\"type\":0}");
		assertTrue(menuShown());

		// Any value hides alert 3 here, but the value "false" on alert 5 leaves it shown.
		user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "3", "Hidden");
		user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "5", "false");
		user.set(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), "" + UBAlert.AlertType.product.ordinal(), "true");
		// A type hide named by a category code removes alert 4, whose catcode is 346.
		user.set(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), "346", "true");
		UBAlertsDB.copyAlertsFromGroupSettings(ctx);
		// Alert 2 is hidden by its type, 3 by its id, 4 by its category, and the two malformed
		// entries are dropped, which leaves 1, 5 and 9.
		assertEquals("1 5 9", storedIds());
		assertEquals(1, UBAlertsDB.getInstance(ctx).getAlertsOfTypeAndName(UBAlert.AlertType.doc.ordinal(), 5).size());
	}

	@Test
	public void settingsDialogHidesAndShowsTypeGroupsAndResetShowsAll() {
		groupAlert(1, UBAlert.AlertType.doc, -1);
		groupAlert(2, UBAlert.AlertType.urgent_doc, -1);
		groupAlert(3, UBAlert.AlertType.product, -1);
		UBAlertsDB.copyAlertsFromGroupSettings(ctx);
		// The activity gives the settings dialog a window to show in.
		GraspStudyActivity activity = Robolectric.buildActivity(GraspStudyActivity.class).setup().get();

		UBAlert.showAlertSettingsDialog(activity);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ArrayList<android.view.View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, "Content updates", android.view.View.FIND_VIEWS_WITH_TEXT);
		CheckBox content = (CheckBox) found.get(0);
		assertEquals(2, ((LinearLayout) content.getParent()).getChildCount());
		assertTrue(content.isChecked());
		// Unchecking the group removes both content alerts and writes two type hides, so only the
		// product alert 3 is left.
		content.performClick();
		assertEquals("3", storedIds());
		assertEquals(2, user.getSettingsOfTypeAndName(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), null).size());
		content.performClick();
		// Re-checking restores the alerts, but the store returns them in a different order from
		// how they were inserted.
		assertEquals("1 3 2", storedIds());

		content.performClick();
		// The group is hidden again and alert 3 is also hidden by id, so that the reset below has
		// to undo both kinds of hide.
		user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "3", "true");
		UBAlert.resetAlerts(ctx);
		assertEquals("1 3 2", storedIds());
		assertTrue(user.getSettingsOfTypeAndName(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), null).isEmpty());
	}

	@Test
	public void skillsAreRecordedInUserSettings() {
		String quick = UBAppSkill.SkillType.quicksearch.name();
		assertFalse(AppSkillsManager.isSkillCompleted(ctx, quick));
		AppSkillsManager.recordSkill(ctx, quick);
		assertTrue(AppSkillsManager.isSkillCompleted(ctx, quick));
		assertFalse(AppSkillsManager.isSkillCompleted(ctx, UBAppSkill.SkillType.crosslinks.name()));
		// Recording a skill for a category marks the general category skill as completed.
		AppSkillsManager.recordCatSkill(ctx, new GraspCategory(900, "Flash Cards", "grasp", 1, "{}"));
		assertTrue(AppSkillsManager.isSkillCompleted(ctx, UBAppSkill.SkillType.category.name()));
	}

	/**
	 * Clicks the first drawer entry of the given type. A missing entry throws at once rather than
	 * letting later asserts fail with unclear messages.
	 */
	private static void drawerItem(MainActivity activity, NavDrawerItem.DrawerType type) {
		ListView drawer = activity.findViewById(R.id.drawer_lv);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((NavDrawerItem) drawer.getAdapter().getItem(i)).getType() == type) {
				shadowOf(drawer).performItemClick(i);
				return;
			}
		throw new AssertionError(type + " not in the drawer");
	}

	/**
	 * Gathers the texts of the visible, non-empty TextViews depth first. Buttons are left out
	 * because Button is a TextView, and the dialog's buttons would otherwise show up in the lists
	 * compared.
	 */
	private static void texts(View v, ArrayList<String> out) {
		if (v instanceof TextView && !(v instanceof Button) && v.isShown() && ((TextView) v).length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Opens the current alerts from the drawer: the texts of the list. */
	private static String openAlerts(MainActivity activity) {
		// Opening this entry shows a dialog, which is the latest one once the click returns.
		drawerItem(activity, NavDrawerItem.DrawerType.ALERTS);
		ArrayList<String> out = new ArrayList<>();
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void close(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button click posted to the main looper, so the dialog is closed before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for the progress dialog that is latest at call time to close. It runs up to 1000
	 * rounds of idling plus a 10 ms sleep, about 10 s in all, because the sync works off the main
	 * thread.
	 */
	private static void sync() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(progress.isShowing());
	}

	/** Alerts settings: taps the box of the type group. */
	private static void toggleGroup(MainActivity activity, String group) {
		drawerItem(activity, NavDrawerItem.DrawerType.ALERT_SETTINGS);
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, group, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		close(ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeShowsSyncedAlertsByTypeThatOpenHideDismissAndReset() throws Exception {
		PropsLoader props = PropsLoader.getProperties(ctx);
		props.setProperty(PropsLoader.Property.base_url, StandInServer.start());
		props.save(ctx);
		user.set(UBUserSetting.UserSettingType.config.ordinal(), "alertstester", "true");
		SyncService service = Robolectric.buildService(SyncService.class).create().get();
		// Makes a bindService call for SyncService return this service's binder, so the activity
		// talks to a real service in the test process.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(ctx, SyncService.class), service.onBind(null));
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			sync();
			ArrayList<View> badge = new ArrayList<>();
			// The menu button's content description carries the alert count.
			activity.getWindow().getDecorView().findViewsWithText(badge, "Open menu, 2 alerts", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			assertEquals(1, badge.size());
			// Each type group shows a header, then the title and text of each of its alerts.
			String both = "[Alerts, Content updates, New content, The handbook has new chapters., Products, New app, Try our other apps.]";
			assertEquals(both, openAlerts(activity));

			ArrayList<View> found = new ArrayList<>();
			ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "New app", View.FIND_VIEWS_WITH_TEXT);
			((View) found.get(0).getParent()).performClick();
			assertEquals(props.getBaseUrl(ctx) + "apps", shadowOf(activity).getNextStartedActivity().getStringExtra(UBActivity.IntentExtraField.url.name()));
			close(ShadowDialog.getLatestDialog());

			toggleGroup(activity, "Content updates");
			// With content updates hidden, that group's header disappears along with its alert.
			assertEquals("[Alerts, Products, New app, Try our other apps.]", openAlerts(activity));
			close(ShadowDialog.getLatestDialog());
			toggleGroup(activity, "Content updates");

			openAlerts(activity);
			Dialog list = ShadowDialog.getLatestDialog();
			found.clear();
			list.getWindow().getDecorView().findViewsWithText(found, "New app", View.FIND_VIEWS_WITH_TEXT);
			((ViewGroup) found.get(0).getParent().getParent()).getChildAt(1).performClick();
			ArrayList<String> left = new ArrayList<>();
			texts(list.getWindow().getDecorView(), left);
			String content = "[Alerts, Content updates, New content, The handbook has new chapters.]";
			assertEquals(content, left.toString());
			close(list);

			drawerItem(activity, NavDrawerItem.DrawerType.UPDATE_CONTENT);
			sync();
			// A dismissed alert stays gone after a new content sync.
			assertEquals(content, openAlerts(activity));
			close(ShadowDialog.getLatestDialog());

			drawerItem(activity, NavDrawerItem.DrawerType.RESET_ALERTS);
			// Resetting alerts brings the dismissed alert back.
			assertEquals(both, openAlerts(activity));
			close(ShadowDialog.getLatestDialog());

			// Dropping the table makes the alerts list show an error message instead of alerts.
			UBAlertsDB.getInstance(ctx).getWritableDatabase().execSQL("DROP TABLE alerts");
			assertEquals("[Alerts, Alerts could not be fetched, Please update to try again]", openAlerts(activity));
		} finally {
			// Stopped in finally so that a failed assert does not leave the server running for
			// later tests.
			StandInServer.stop();
		}
	}

	@Test
	public void groupAlertsArriveWithTheSyncLessTheHiddenOnes() throws Exception {
		String base = StandInServer.start();
		try {
			// Hidden before the sync, so alert 102 arrives as a group setting but is never stored.
			user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "102", "true");
			assertTrue(new ResSyncDB(ctx, UBActivity.getAppPrivateDataDir(ctx), base, "k", "ubub", "0", false)
					.syncResources(new SyncStatus(), "{\"cats\":[]}"));
			// Both group alerts arrive from the server, yet only 101 is stored.
			assertEquals(2, UBGroupSettingsDB.getInstance(ctx).getSettingsOfTypeAndName(ALERT, null).size());
			assertEquals("101", storedIds());
		} finally {
			StandInServer.stop();
		}
	}
}
