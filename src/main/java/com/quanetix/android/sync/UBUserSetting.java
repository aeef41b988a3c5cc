package com.quanetix.android.sync;

import com.quanetix.android.alerts.UBAlert;

import org.json.JSONObject;

/** One stored setting: a type (an ordinal of one of the enums below), a name and a value. */
public class UBUserSetting {
	public enum GroupSettingType {
		alert
	}

	public enum UserSettingType {
		config, hide_alert, hide_alert_type, skill
	}

	private final int type;
	private final String name;
	private final String value;

	public UBUserSetting(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The alert this group setting's value describes; null when it has no title. */
	public UBAlert createAlertFromValueJSON(int alertId, int typeCode, int catCode, JSONObject valueJSON) {
		String title = valueJSON.optString("title");
		if (title.isEmpty())
			return null;
		return new UBAlert(UBAlert.createFieldMap(alertId, typeCode, valueJSON.optString("url"), title, valueJSON.optString("text"),
				valueJSON.optString("subtitle"), valueJSON.optString("date"), valueJSON.optString("icon"),
				valueJSON.optBoolean("iaplock"), catCode, valueJSON.optString("color")));
	}
}
