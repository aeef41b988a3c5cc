/*
 * Holds one process-wide helper for group_settings.db, reusing the settings table and queries of
 * UBUserSettingsDB.
 */
package com.quanetix.android.sync;

import android.content.Context;

/** Settings the user's group receives with the sync (group_settings.db), e.g. alerts. */
public class UBGroupSettingsDB extends UBUserSettingsDB {
	private static UBGroupSettingsDB instance;

	private UBGroupSettingsDB(Context context) {
		super(context, "group_settings.db");
	}

	public static synchronized UBGroupSettingsDB getInstance(Context context) {
		// A changed data directory replaces the helper, closing the old one first.
		if (instance == null || !instance.isAt(context, "group_settings.db")) {
			if (instance != null)
				instance.close();
			instance = new UBGroupSettingsDB(context.getApplicationContext());
		}
		return instance;
	}
}
