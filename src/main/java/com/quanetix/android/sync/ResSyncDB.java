/*
 * Syncs resources in one pass. It fetches the resource list as a JSON array and, inside a
 * transaction, replaces every row of resources.db, decoding each blob from Base64. After the
 * commit it fetches the group settings, clears the settings table, stores each setting and copies
 * the alerts. The constructor keeps the server address and the values sent as account headers.
 */
package com.quanetix.android.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import com.quanetix.android.UBActivity;
import com.quanetix.android.alerts.UBAlertsDB;
import com.quanetix.android.resource.ResourceDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Replaces resources.db with the account's resources from the server, and the group's settings (alerts). */
public class ResSyncDB {
	private final Context context;
	private final String baseUrl;
	private final String customerKey;
	private final String creatorId;
	private final String partnerId;

	public ResSyncDB(Context context, String dataDir, String baseUrl, String customerKey, String creatorId, String partnerId,
			boolean tabletMode) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.customerKey = customerKey;
		this.creatorId = creatorId;
		this.partnerId = partnerId;
	}

	/** False, leaving the old resources, when the profile is not JSON or the server can't give the list. */
	public boolean syncResources(SyncStatus status, String profile) {
		if (!Profile.isValidJSONObject(profile))
			return false;
		String json = HttpConn.readUrlToString(baseUrl + SyncService.BASE_URL_DB_APPEND + "?cmd=resources&ck=" + Uri.encode(customerKey),
				false, false, customerKey, UBActivity.getDeviceID(context), UBActivity.getPlatform(context), creatorId, partnerId);
		// A null body means the GET failed, since readUrlToString with errorAsText false returns
		// null rather than error text.
		if (json == null)
			return false;
		SQLiteDatabase db = ResourceDB.getResourceDB(context).getWritableDatabase();
		try {
			JSONArray list = new JSONArray(json);
			db.beginTransaction();
			db.execSQL("DELETE FROM resources");
			for (int i = 0; i < list.length(); i++) {
				JSONObject r = list.getJSONObject(i);
				db.execSQL("INSERT INTO resources (id, type, extra, blob) VALUES (?, ?, ?, ?)", new Object[] {r.getInt("id"),
						r.getString("type"), r.optString("extra", ""), Base64.decode(r.optString("blob", ""), Base64.DEFAULT)});
				status.setProg(i + 1, list.length());
			}
			db.setTransactionSuccessful();
			// Ended here so the resources are committed before the settings sync; a settings
			// failure then returns false with the new resources kept.
			db.endTransaction();
			syncGroupSettings();
			return true;
		} catch (JSONException | IllegalArgumentException e) {
			return false;
		} finally {
			// True only when an exception left the transaction open.
			if (db.inTransaction())
				db.endTransaction();
		}
	}

	/** The group's settings replace the stored ones; the alerts among them that the user has not hidden are copied. */
	private void syncGroupSettings() throws JSONException {
		String json = HttpConn.readUrlToString(baseUrl + SyncService.BASE_URL_DB_APPEND + "?cmd=settings&ck=" + Uri.encode(customerKey),
				false, false, customerKey, UBActivity.getDeviceID(context), UBActivity.getPlatform(context), creatorId, partnerId);
		// A failed settings GET leaves the stored settings and alerts untouched.
		if (json == null)
			return;
		JSONArray list = new JSONArray(json);
		UBGroupSettingsDB settings = UBGroupSettingsDB.getInstance(context);
		settings.getWritableDatabase().delete("settings", null, null);
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			settings.set(s.getInt("type"), s.getString("name"), s.getString("value"));
		}
		UBAlertsDB.copyAlertsFromGroupSettings(context);
	}
}
