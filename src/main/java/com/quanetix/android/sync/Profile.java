package com.quanetix.android.sync;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in account's profile JSON: its categories ("cats") and features. */
public class Profile {
	public static boolean isValidJSONObject(String s) {
		if (s == null)
			return false;
		try {
			new JSONObject(s);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** Hands the profile's categories (journals are categories of type journal) to catsSyncDB; none for a bad profile. */
	public static void setCatsAndJournals(Context context, String profile, CatsSyncDB catsSyncDB) {
		JSONArray cats = null;
		if (isValidJSONObject(profile)) {
			try {
				cats = new JSONObject(profile).optJSONArray("cats");
			} catch (JSONException e) {
				cats = null;
			}
		}
		catsSyncDB.setCats(cats != null ? cats : new JSONArray());
	}
}
