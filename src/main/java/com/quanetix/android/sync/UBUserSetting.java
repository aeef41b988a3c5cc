package com.quanetix.android.sync;

import com.quanetix.android.alerts.UBAlert;

import org.json.JSONObject;

/** One stored setting: a type (an ordinal of one of the enums below), a name and a value. */
public class UBUserSetting {
	public enum GroupSettingType {
		alert
	}

	public enum UserSettingType {
		config, hide_alert, hide_alert_type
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

	public UBAlert createAlertFromValueJSON(int alertId, int typeCode, int catCode, JSONObject valueJSON) {
		throw new UnsupportedOperationException("gap");
	}
}
