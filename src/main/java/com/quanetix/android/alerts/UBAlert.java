/*
 * Wraps one alerts-table row as a ContentValues map and builds the two alert dialogs from
 * UBAlertsDB. Alert types travel as AlertType ordinals, both in the type column and as the names
 * of hide_alert_type settings. The settings dialog and the Dismiss button write hide settings to
 * UBUserSettingsDB and then call UBAlertsDB.copyAlertsFromGroupSettings. fillAlertsList then
 * re-reads the table and rebuilds its list in place.
 */
package com.quanetix.android.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.UBUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One alert of the alerts table: its fields as column name and value. */
public class UBAlert {
	/**
	 * The ordinals are what the type column and the hide_alert_type setting names hold: doc 0,
	 * external_web 1, none 2, product 3, urgent_doc 4. Reordering or inserting constants changes
	 * what stored values mean.
	 */
	public enum AlertType {
		doc, external_web, none, product, urgent_doc
	}

	/**
	 * Index by index, this order must match the values array in createFieldMap.
	 */
	private static final String[] COLUMNS = {"id", "type", "url", "title", "text", "subtitle", "date", "icon", "iaplock", "catcode", "color"};
	private final ContentValues fields;

	public UBAlert(ContentValues fields) {
		this.fields = fields;
	}

	public UBAlert(Cursor cursor) {
		fields = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, fields);
	}

	public static ContentValues createFieldMap(int id, int type, String url, String title, String text, String subtitle, String date,
			String icon, boolean iapLock, int catCode, String color) {
		// The boolean iapLock becomes 1 or 0. Autoboxed numbers are never null, so only the string
		// arguments can end up as null column values.
		Object[] values = {id, type, url, title, text, subtitle, date, icon, iapLock ? 1 : 0, catCode, color};
		ContentValues cv = new ContentValues();
		// Every value is stored as its string form, for example id 12 as "12". getId and getType
		// still work because ContentValues.getAsInteger parses a string value.
		for (int i = 0; i < COLUMNS.length; i++)
			cv.put(COLUMNS[i], values[i] == null ? null : String.valueOf(values[i]));
		return cv;
	}

	public static String getTableCreateStr() {
		return "id INTEGER PRIMARY KEY, type INTEGER, url TEXT, title TEXT, text TEXT, subtitle TEXT, date TEXT, icon TEXT, "
				+ "iaplock INTEGER, catcode INTEGER, color TEXT";
	}

	public ContentValues getContentValues() {
		return new ContentValues(fields);
	}

	public int getId() {
		// getAsInteger gives null when there is no id, and unboxing it then throws
		// NullPointerException, so every alert needs an id.
		return fields.getAsInteger("id");
	}

	public AlertType getType() {
		Integer t = fields.getAsInteger("type");
		// A missing or out-of-range code falls back to none. For example, 3 gives product, while 7
		// or -1 gives none.
		return t == null || t < 0 || t >= AlertType.values().length ? AlertType.none : AlertType.values()[t];
	}

	/** Where string for this alert's row. */
	public String getWhereTypeName() {
		// This uses the checked type, so a row whose stored code is 9 yields "type = 2" (none),
		// not "type = 9".
		return getWhereTypeName(getType().ordinal(), getId());
	}

	/** Where string for a type and an id; -1 matches any. */
	public static String getWhereTypeName(int type, int id) {
		// Either argument set to -1 drops its clause. For example, (3, 12) gives "type = 3 AND id
		// = 12", (-1, 12) gives "id = 12", and (-1, -1) gives an empty string.
		String where = type == -1 ? "" : "type = " + type;
		if (id != -1)
			where += (where.isEmpty() ? "" : " AND ") + "id = " + id;
		return where;
	}

	/** The string id of a type's group, -1 for other alerts. */
	public static int typeGroup(int type) {
		// doc and urgent_doc share the content group. none is not listed, so it falls through to
		// -1.
		if (type == AlertType.doc.ordinal() || type == AlertType.urgent_doc.ordinal())
			return R.string.alert_group_content;
		if (type == AlertType.product.ordinal())
			return R.string.alert_group_products;
		if (type == AlertType.external_web.ordinal())
			return R.string.alert_group_web;
		return -1;
	}

	/** Puts the group's name and shown state on box when given; returns the group's string id, -1 for other alerts. */
	public int getAlertTypeDescription(Context context, CompoundButton box, boolean shown) {
		// With a null box this only computes the group, which is how fillAlertsList groups alerts.
		// A -1 group leaves the box untouched.
		int group = typeGroup(getType().ordinal());
		if (box != null && group != -1) {
			box.setText(group);
			box.setChecked(shown);
		}
		return group;
	}

	/** Alert settings: one box per type group of the group's alerts; clearing a box hides that group's types. */
	public static AlertDialog showAlertSettingsDialog(Activity activity) {
		ArrayList<UBAlert> alerts = new ArrayList<>();
		// The alerts are taken from the group settings of the alert kind, not from the alerts
		// table, so alerts hidden by the user still get a box.
		UBActivity.getAlertsForAlertSettingsMenu(activity, UBGroupSettingsDB.getInstance(activity)
				.getSettingsOfTypeAndName(UBUserSetting.GroupSettingType.alert.ordinal(), null), alerts, null, null, null, false);
		UBUserSettingsDB settings = UBUserSettingsDB.getInstance(activity);
		int hideType = UBUserSetting.UserSettingType.hide_alert_type.ordinal();
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		for (UBAlert alert : alerts) {
			CheckBox box = new CheckBox(activity);
			// The setting name is the type's ordinal as a decimal string. A box starts checked
			// only when no hide_alert_type setting exists under that name.
			String type = "" + alert.getType().ordinal();
			int group = alert.getAlertTypeDescription(activity, box,
					settings.getValue(UBUserSetting.UserSettingType.hide_alert_type, type) == null);
			// A box is added for each alert read. A change is applied to every type in the box's
			// group: clearing the content box writes hide settings for both "0" and "4", and
			// checking it removes both.
			box.setOnCheckedChangeListener((b, shown) -> {
				for (AlertType t : AlertType.values())
					if (typeGroup(t.ordinal()) == group) {
						if (shown)
							settings.remove(hideType, "" + t.ordinal());
						else
							settings.set(hideType, "" + t.ordinal(), "true");
					}
				// The copy runs on each toggle, so the alerts table follows the new settings
				// before the dialog closes.
				UBAlertsDB.copyAlertsFromGroupSettings(activity);
			});
			list.addView(box);
		}
		// OK has no listener because each toggle has already been saved.
		return new AlertDialog.Builder(activity).setTitle(R.string.alerts).setView(list).setPositiveButton(android.R.string.ok, null).show();
	}

	/** The current alerts, under their type groups when there are any but other alerts; the error alert when none can be read. */
	public static AlertDialog showAlertsDialog(Activity activity) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		// The dialog is created before the list is filled so that the Dismiss handlers can capture
		// it. It is shown only after the list is built and the view is logged.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.alerts).setView(scroll)
				.setPositiveButton(android.R.string.ok, null).create();
		fillAlertsList(activity, list, dialog);
		log(activity, UBAndroid.AnalyticsView.alertcenter_view, "displayed");
		dialog.show();
		return dialog;
	}

	private static void log(Activity activity, UBAndroid.AnalyticsView view, String value) {
		((UBAndroid) activity.getApplication()).logFirebaseAnalyticsEvent(view, null, value, activity.getClass().getSimpleName(), "");
	}

	/** A tap opens an alert's URL (a record or a web page); Dismiss hides the alert for good and closes the list when it was the last. */
	private static void fillAlertsList(Activity activity, LinearLayout list, AlertDialog dialog) {
		// The list is cleared first because Dismiss calls this method again to rebuild the same
		// list in place.
		list.removeAllViews();
		UBAlertsDB db = UBAlertsDB.getInstance(activity);
		List<UBAlert> alerts = db.getAlertsOfTypeAndName(-1, -1);
		// When the table has no alerts, the error message alert is listed instead. failed then
		// keeps Dismiss buttons off its row.
		boolean failed = alerts.isEmpty();
		if (failed)
			alerts = db.getErrorMessageAlert();
		boolean typeGroups = db.areThereAlertTypeGroups(activity);
		// LinkedHashMap keeps the groups in the order their first alert appears. For example,
		// alerts of type product, doc, product give a products group of two alerts, then a content
		// group of one. Key -1 gathers the other alerts.
		Map<Integer, List<UBAlert>> groups = new LinkedHashMap<>();
		for (UBAlert alert : alerts)
			groups.computeIfAbsent(alert.getAlertTypeDescription(activity, null, false), g -> new ArrayList<>()).add(alert);
		for (Map.Entry<Integer, List<UBAlert>> group : groups.entrySet()) {
			if (typeGroups) {
				TextView header = new TextView(activity);
				// Headers appear only when the DB reports type groups. A -1 key is shown under
				// alert_group_other.
				header.setText(group.getKey() == -1 ? R.string.alert_group_other : group.getKey());
				header.setTypeface(null, Typeface.BOLD);
				header.setPadding(16, 16, 16, 0);
				list.addView(header);
			}
			for (UBAlert alert : group.getValue()) {
				LinearLayout row = new LinearLayout(activity);
				// The item is inflated against row without attaching, then added with width 0 and
				// weight 1, so it takes the width the Dismiss button leaves.
				View item = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, row, false);
				((TextView) item.findViewById(android.R.id.text1)).setText(alert.fields.getAsString("title"));
				((TextView) item.findViewById(android.R.id.text2)).setText(alert.fields.getAsString("text"));
				String url = alert.fields.getAsString("url");
				// Only alerts with a non-empty URL respond to a tap.
				if (url != null && !url.isEmpty())
					item.setOnClickListener(v -> {
						log(activity, UBAndroid.AnalyticsView.alerttapped, "" + alert.getId());
						// viewdb: URLs open through the record viewer. Any other URL is launched
						// as a web page titled with the alert's title.
						if (url.startsWith("viewdb:"))
							RecordViewClient.handleSearchDBClick(url, activity);
						else
							UBUrl.webLaunch(url, activity, alert.fields.getAsString("title"));
					});
				row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				if (!failed) {
					Button dismiss = new Button(activity);
					dismiss.setText(R.string.dismiss);
					dismiss.setOnClickListener(v -> {
						// The hide_alert setting name is the alert id in decimal, so dismissing
						// alert 12 writes "12".
						UBUserSettingsDB.getInstance(activity).set(UBUserSetting.UserSettingType.hide_alert.ordinal(), "" + alert.getId(), "true");
						UBAlertsDB.copyAlertsFromGroupSettings(activity);
						log(activity, UBAndroid.AnalyticsView.alertdismissal, "" + alert.getId());
						// The count is read after the copy. Zero closes the dialog; otherwise the
						// list is rebuilt with fresh rows and listeners.
						if (db.getNumAlerts() == 0)
							dialog.dismiss();
						else
							fillAlertsList(activity, list, dialog);
					});
					row.addView(dismiss);
				}
				list.addView(row);
			}
		}
	}

	/** Shows every alert again: clears the hidden alerts and alert types. */
	public static void resetAlerts(Context context) {
		UBUserSettingsDB settings = UBUserSettingsDB.getInstance(context);
		// Both kinds of hide setting are cleared before the copy runs, so the copy sees neither.
		settings.remove(UBUserSetting.UserSettingType.hide_alert.ordinal(), null);
		settings.remove(UBUserSetting.UserSettingType.hide_alert_type.ordinal(), null);
		UBAlertsDB.copyAlertsFromGroupSettings(context);
	}
}
