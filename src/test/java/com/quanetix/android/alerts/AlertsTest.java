package com.quanetix.android.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quanetix.android.GraspStudyActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.ResSyncDB;
import com.quanetix.android.sync.SyncStatus;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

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
	private final UBUserSettingsDB user = UBUserSettingsDB.getInstance(ctx);
	private static final int ALERT = UBUserSetting.GroupSettingType.alert.ordinal();

	@Before
	public void setUp() {
		TestContent.reset();
		UBAlertsDB.resetInstance();
	}

	private void groupAlert(int id, UBAlert.AlertType type, int catCode) {
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "" + id,
				"{\"type\":" + type.ordinal() + ",\"catcode\":" + catCode + ",\"title\":\"Alert " + id + "\"}");
	}

	private String storedIds() {
		StringBuilder ids = new StringBuilder();
		for (UBAlert a : UBAlertsDB.getInstance(ctx).getAlertsOfTypeAndName(-1, -1))
			ids.append(a.getContentValues().getAsString("id")).append(' ');
		return ids.toString().trim();
	}

	private boolean menuShown() {
		return UBActivity.getAlertsForAlertSettingsMenu(ctx,
				UBGroupSettingsDB.getInstance(ctx).getSettingsOfTypeAndName(ALERT, null), null, null, null, null, true);
	}

	@Test
	public void copyKeepsAlertsNotHiddenByIdTypeOrCategory() {
		groupAlert(9, UBAlert.AlertType.none, -1);
		assertFalse(menuShown());
		groupAlert(1, UBAlert.AlertType.doc, 12);
		groupAlert(2, UBAlert.AlertType.product, -1);
		groupAlert(3, UBAlert.AlertType.urgent_doc, -1);
		groupAlert(4, UBAlert.AlertType.external_web, 346);
		groupAlert(5, UBAlert.AlertType.doc, -1);
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "x", "{\"title\":\"bad id\"}");
		UBGroupSettingsDB.getInstance(ctx).set(ALERT, "6", "{\"type\":0}");
		assertTrue(menuShown());

		user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "3", "Hidden");
		user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "5", "false");
		user.set(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), "" + UBAlert.AlertType.product.ordinal(), "true");
		user.set(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), "346", "true");
		UBAlertsDB.copyAlertsFromGroupSettings(ctx);
		assertEquals("1 5 9", storedIds());
		assertEquals(1, UBAlertsDB.getInstance(ctx).getAlertsOfTypeAndName(UBAlert.AlertType.doc.ordinal(), 5).size());
	}

	@Test
	public void settingsDialogHidesAndShowsTypeGroupsAndResetShowsAll() {
		groupAlert(1, UBAlert.AlertType.doc, -1);
		groupAlert(2, UBAlert.AlertType.urgent_doc, -1);
		groupAlert(3, UBAlert.AlertType.product, -1);
		UBAlertsDB.copyAlertsFromGroupSettings(ctx);
		GraspStudyActivity activity = Robolectric.buildActivity(GraspStudyActivity.class).setup().get();

		UBAlert.showAlertSettingsDialog(activity);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ArrayList<android.view.View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, "Content updates", android.view.View.FIND_VIEWS_WITH_TEXT);
		CheckBox content = (CheckBox) found.get(0);
		assertEquals(2, ((LinearLayout) content.getParent()).getChildCount());
		assertTrue(content.isChecked());
		content.performClick();
		assertEquals("3", storedIds());
		assertEquals(2, user.getSettingsOfTypeAndName(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), null).size());
		content.performClick();
		assertEquals("1 3 2", storedIds());

		content.performClick();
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
		AppSkillsManager.recordCatSkill(ctx, new GraspCategory(900, "Flash Cards", "grasp", 1, "{}"));
		assertTrue(AppSkillsManager.isSkillCompleted(ctx, UBAppSkill.SkillType.category.name()));
	}

	@Test
	public void groupAlertsArriveWithTheSyncLessTheHiddenOnes() throws Exception {
		String base = StandInServer.start();
		try {
			user.set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "102", "true");
			assertTrue(new ResSyncDB(ctx, UBActivity.getAppPrivateDataDir(ctx), base, "k", "ubub", "0", false)
					.syncResources(new SyncStatus(), "{\"cats\":[]}"));
			assertEquals(2, UBGroupSettingsDB.getInstance(ctx).getSettingsOfTypeAndName(ALERT, null).size());
			assertEquals("101", storedIds());
		} finally {
			StandInServer.stop();
		}
	}
}
