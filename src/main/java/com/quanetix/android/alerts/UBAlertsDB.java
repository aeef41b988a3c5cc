/*
 * Keeps a local SQLite table of alerts built from the group settings, leaving out any the user has
 * hidden. copyAlertsFromGroupSettings reads the alert settings from the group settings DB, filters
 * them against the dismissed alert IDs and types in the user settings DB, and passes the rest to
 * insertMultipleAlerts, which empties the table before inserting. getNumAlerts and
 * getAlertsOfTypeAndName read that table, or return getFakeAlerts output while USE_FAKE_ALERTS is
 * set. One helper is shared through getInstance until resetInstance drops it.
 */
package com.quanetix.android.alerts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.sync.UBGroupSettingsDB;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Alerts SQLite database helper class */
public class UBAlertsDB extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1; 

	private static final String DB_NAME = "alerts.db";  
	
	/**
	 * Shared helper; getInstance is synchronized so concurrent first calls still create only one.
	 */
	private static UBAlertsDB instance;

	public static synchronized UBAlertsDB getInstance(Context context){
		if (instance == null) {
			// The application context is kept rather than the caller's context, so the singleton
			// does not hold on to a short-lived component.
			instance = new UBAlertsDB(context.getApplicationContext());
		}
		return instance;
	}
	
	private UBAlertsDB(Context context) {
		// The file path is the private data directory string joined directly to DB_NAME, with no
		// separator added here.
		super(context, UBActivity.getAppPrivateDataDir(context) + DB_NAME, null, DB_VERSION);
	}

	// tables in this database
	private enum AlertsTable {
		alerts
	}

	// hack disables use of alerts db and returns fake ones instead
	// (used for testing)
	private static boolean USE_FAKE_ALERTS = false;

	/**
	 * Activate foreign key constraints. This doesn't work below SDK 16.
	 */
	@Override 
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	    // onConfigure runs on each connection the helper opens, so foreign keys are enabled every
	    // time, not only when the table is first created.
	    db.setForeignKeyConstraintsEnabled(true);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column definitions come entirely from UBAlert.getTableCreateStr, and the table takes
		// its name from the enum constant.
		String createStr =  String.format("CREATE TABLE %s (%s)", 
				AlertsTable.alerts.name(), 
				UBAlert.getTableCreateStr());
		
		// A failed create is only logged, so the database still opens without the table; later
		// reads then fail inside their own catch blocks and return zero or an empty list.
		try {
		    db.execSQL(createStr);
		} catch (Exception e) {
			Log.e( "UB_UserSetting", "error in onCreate of UBAlertsDB, table create str: " 
					+ UBAlert.getTableCreateStr() + ", " + e.toString() );
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Guard against a call with the same version, which would otherwise drop the table for
		// nothing.
		if (oldVersion == newVersion) {
			return;
		}
		// Simplest implementation is to drop all old tables and recreate them
		db.execSQL("DROP TABLE IF EXISTS " + AlertsTable.alerts.name());
		// All stored alerts are lost here; they come back only through the next
		// copyAlertsFromGroupSettings call.
		onCreate(db);
	}

	/**
	 * Add or update an alert in the DB.
	 * 
	 * @param alertToUpdate
	 * @returns true if the transaction was successful 
	 */ 
	private boolean addAlertToDB(UBAlert alertToUpdate) throws IllegalArgumentException {
		boolean success = false;

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			String table = AlertsTable.alerts.name();
			ContentValues values = alertToUpdate.getContentValues();
			String whereStr = alertToUpdate.getWhereTypeName();
			// If updateOrInsert throws, setTransactionSuccessful is skipped, success stays false,
			// and endTransaction in the finally block rolls the write back.
			updateOrInsert(db, table, values, whereStr);
			try {
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) { }
			success = true;
		} catch (Exception e) {
			Log.e( "UB_UserSetting", "error while trying to insert or update alert: " + alertToUpdate + ", " + e.toString());   
		} finally {
			if (db != null) {
				db.endTransaction();
				// The connection is closed after each write; the next getWritableDatabase call
				// opens a new one.
				db.close();
			}
		}

		return success;
	}

	/**
	 * private helper method for updating or inserting into alerts table
	 * 
	 * @param db
	 * @param table
	 * @param values
	 * @param where
	 * @throws SQLException
	 */
	private void updateOrInsert(SQLiteDatabase db, String table, ContentValues values, String where) 
			throws SQLException {
		// A null or empty where clause selects the whole table, so when any row exists the update
		// below applies to every row.
		String query = String.format("SELECT * FROM %s%s", 
				table, 
				((where ==null) || (where.length()==0)) ? "" : " WHERE " +  where);

		Cursor cursor = db.rawQuery(query,null);
		if (cursor != null) {
			cursor.moveToFirst();
			// Any matching row means update every row that matches the where string; none means
			// insert, and insertOrThrow raises SQLException on a constraint failure, which reaches
			// the caller's catch.
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) db.update(table, values, where, null);
			else db.insertOrThrow(table, null, values);		
		}
	}


	/**
	 * Inserts array of alerts into the database.
	 */
	private void insertMultipleAlerts(ArrayList<UBAlert> alerts) {
		// The table is cleared in a separate transaction before the inserts, so the two steps are
		// not atomic: if every insert fails, the table ends up empty.
		deleteTableContents(AlertsTable.alerts);

		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			for(UBAlert alert : alerts) {
				try {
					ContentValues values = alert.getContentValues();
					String table = AlertsTable.alerts.name();
					// A failed insert is logged in the inner catch and the loop moves on to the
					// next alert.
					db.insertOrThrow(table, null, values); 
					try {
						// This is called after every successful insert. A second call in the same
						// transaction throws IllegalStateException, which is swallowed. Once the
						// first insert succeeds the transaction is marked successful, so every
						// insert that succeeded is committed at endTransaction.
						db.setTransactionSuccessful();
					} catch (IllegalStateException e) { }
				} catch (Exception e) {
					Log.e( "UB_UserSetting", "insertMultipleAlerts, error while trying to insert alert: " + alert + ", " + e.toString());
				} 
			}        
		} catch (Exception e) {
			Log.e( "UB_UserSetting", "error while trying to insert multiple alerts, " + e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Get total number of alerts from the DB 
	 * 
	 * @return number of alerts
	 */
	public int getNumAlerts() {    	
		// returns fake alerts instead of the db ones when testing
		if (USE_FAKE_ALERTS) {
			return getFakeAlerts().size();
		}
		int count = 0;
		Cursor cursor = null;
		try {   
			SQLiteDatabase db = getReadableDatabase();
			// Every row is fetched only to count the rows.
			String query = String.format("SELECT * FROM %s", AlertsTable.alerts.name());            
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				// moveToFirst is false on an empty table, so count stays 0. Any error is logged
				// and 0 is returned.
				if (cursor.moveToFirst()) {
					count = cursor.getCount();
				}
			}
		} catch (Exception e) {
			Log.d( "UB_UserSetting", "error while trying to get db alert count, " + e.toString() );   
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Get all alerts of specified type and name from DB
	 * 
	 * @param type 
	 * @param nameId
	 * @return alerts sorted by type
	 */
	public List<UBAlert> getAlertsOfTypeAndName(int type, int nameId) { 
		Cursor cursor = null; 
		// returns fake alerts instead of the db ones when testing
		if (USE_FAKE_ALERTS) {
			// Fake alerts skip the database and the sort below, and come back in the order
			// getFakeAlerts builds them.
			return getFakeAlerts();
		}
		List<UBAlert> alertsOfTypeAndName = new ArrayList<UBAlert>();  
		// An empty where string from UBAlert leaves the query unfiltered; otherwise the WHERE
		// keyword is put in front of it.
		String where = UBAlert.getWhereTypeName(type,nameId);
		if (where.length() > 0) {
			where = " WHERE " + where;
		}
		try {   
			SQLiteDatabase db = getReadableDatabase();

			String query = String.format("SELECT * FROM %s%s",
					AlertsTable.alerts.name(), where);            
			cursor = db.rawQuery(query, null);
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					// Builds one UBAlert from each row in cursor order until moveToNext reports no
					// more rows.
					while (true) {
						alertsOfTypeAndName.add(new UBAlert(cursor));
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d( "UB_UserSetting", "error while trying to get db alert, id: " + type + ", " + e.toString() );   
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// order the alerts by the ordinal of their type
		Collections.sort(alertsOfTypeAndName, new Comparator<UBAlert>() {
			@Override
			public int compare(UBAlert first, UBAlert second) {
				// Ascending by type ordinal. Example: ordinals 3 and 1 give 2, so the second alert
				// sorts first. Collections.sort is stable, so alerts of the same type keep their
				// query order.
				return first.getType().ordinal() - second.getType().ordinal();
			}
		});
		return alertsOfTypeAndName;
	}

	public List<UBAlert> getErrorMessageAlert() {
		List<UBAlert> list = new ArrayList<UBAlert>();	
		// Builds a single placeholder alert of type none in memory; nothing is written to the
		// database.
		list.add( new UBAlert(
				UBAlert.createFieldMap(1, UBAlert.AlertType.none.ordinal(), 
						"", 
						"Alerts could not be fetched", 
						"Please update to try again", 
						"", "", "asdf", false, -1, "")));
		return list;
	}

	/**
	 * Method used to check if we would just have "Other Alerts".
	 * 
	 * @param activity
	 */
	public boolean areThereAlertTypeGroups(Activity activity) {
		// get all types of alerts
		ArrayList<UBAlert> alerts = (ArrayList<UBAlert>) getAlertsOfTypeAndName(-1, -1);
		// check if any type group is not "other"
		boolean areWeNotJustOther = false;
		for (UBAlert alert : alerts ) {
			// A group of -1 counts as "other"; the loop stops at the first alert in any other
			// group. An empty alert list returns false.
			int groupForType = alert.getAlertTypeDescription(activity, null, false);
			if ( groupForType != -1 ) {
				areWeNotJustOther = true;
				break;
			}
		}			
		return areWeNotJustOther;
	}

	/** Clear out specified table and return true if successful */
	private boolean deleteTableContents(AlertsTable table) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase(); 
			db.beginTransaction();
			// A null where clause deletes every row but keeps the table.
			db.delete(table.name(), null, null);
			try {
				db.setTransactionSuccessful();
			} catch (IllegalStateException e) { }
			success = true;
		} catch (SQLiteException e) {
			Log.d( "UB_UserSetting", "error while trying to delete table: " + e);
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return success;
	}

	/**
	 * Copies the alerts from the group settings into this database,
	 * leaving out dismissed alerts and alert types.
	 *  
	 * @param context
	 */
	public static void copyAlertsFromGroupSettings(Context context) {
		UBAlertsDB alertsDB = getInstance(context);
		// get from settings DB
		UBGroupSettingsDB gSetDB = UBGroupSettingsDB.getInstance(context);
		List<UBUserSetting> groupSettingsForAlerts = gSetDB.getSettingsOfTypeAndName(UBUserSetting.GroupSettingType.alert.ordinal(), null);
		// extract info from the DB settings about which alerts/types are hidden
		HashSet<Integer> dismissedAlerts = getDismissedAlertIDsFromUSetDB(context);
		HashSet<Integer> dismissedAlertTypes = getDismissedAlertTypesFromUSetDB(context);
		// make list, add all alerts that are not hidden
		ArrayList<UBAlert> alertsToInsert = new ArrayList<UBAlert>();
		for (UBUserSetting alertSetting : groupSettingsForAlerts) {
			try {
				// The setting name is the alert ID. A non-numeric name throws
				// NumberFormatException, which is logged, and that setting is skipped.
				int AlertID = Integer.parseInt(alertSetting.getName());
				// the setting value is a JSON object holding the "type" and "catcode" of the alert
				String JSONStr = alertSetting.getValue();
				JSONObject valueJSON = new JSONObject(JSONStr);
				// A missing "type" defaults to 0 and a missing "catcode" to -1.
				int typeCode = valueJSON.optInt("type",0); 
				int catCode = valueJSON.optInt("catcode",-1);
				// Both codes are checked against the one set of dismissed types, so hiding either
				// code hides the alert. Example: with dismissed types {12}, an alert with type 2
				// and catcode 12 is left out.
				if (dismissedAlertTypes.contains(typeCode) || dismissedAlertTypes.contains(catCode) || 
						dismissedAlerts.contains(AlertID) ) {
					// don't add this to DB
				} else {
					UBAlert alertForDB = alertSetting.createAlertFromValueJSON(AlertID, typeCode, catCode, valueJSON);
					// A null result from createAlertFromValueJSON is skipped rather than inserted.
					if (alertForDB != null) {
						alertsToInsert.add(alertForDB);
					}
				}
			} catch (NumberFormatException | JSONException e) {
				Log.e( "UB_UserSetting", "getAlertsFromGroupSettings, e: " + e.toString() );
			}
		}    
		// put in alerts DB
		alertsDB.insertMultipleAlerts(alertsToInsert);
	}

	/** 
	 * Extract and return all hidden alert IDs from the UserSettings DB 
	 */
	private static HashSet<Integer> getDismissedAlertIDsFromUSetDB(Context context){
		// An ID counts as dismissed only when its value is "true" or "hidden", in any case. A null
		// or other value leaves the alert shown.
		HashSet<Integer> dismissedAlertIDs = new HashSet<Integer>();
		UBUserSettingsDB uSetDB = UBUserSettingsDB.getInstance(context);
		List<UBUserSetting> alertSettings = uSetDB.getSettingsOfTypeAndName( UBUserSetting.UserSettingType.hide_alert.ordinal(), null );
		for (UBUserSetting setting : alertSettings) {
			String settingNameStr = setting.getName();
			String settingValueStr = setting.getValue();
			try {
				int setID = Integer.parseInt(settingNameStr);
				if ( settingValueStr != null && ((settingValueStr.equalsIgnoreCase("true") || (settingValueStr.equalsIgnoreCase("hidden"))))) {
					dismissedAlertIDs.add(setID);
				}
			} catch (NumberFormatException e) {
				Log.e( "UB_UserSetting", "getDismissedAlertIDsFromUSetDB, could not format setting name: " + settingNameStr );
			}
		}
		return dismissedAlertIDs;
	}

	/** 
	 * Extract and return all hidden alert types from the UserSettings DB 
	 */
	public static HashSet<Integer> getDismissedAlertTypesFromUSetDB(Context context){
		// Same parsing rules as the alert-ID helper, applied to hide_alert_type settings. These
		// IDs are matched against both the type code and the catcode of each alert.
		HashSet<Integer> setIDs = new HashSet<Integer>();
		UBUserSettingsDB uSetDB = UBUserSettingsDB.getInstance(context);
		List<UBUserSetting> alertTypeSettings = uSetDB.getSettingsOfTypeAndName(
				UBUserSetting.UserSettingType.hide_alert_type.ordinal(), 
				null);
		for (UBUserSetting setting : alertTypeSettings) {
			String settingNameStr = setting.getName();
			String settingValueStr = setting.getValue();
			try {
				int setID = Integer.parseInt(settingNameStr);
				if ( settingValueStr != null && ((settingValueStr.equalsIgnoreCase("true") || (settingValueStr.equalsIgnoreCase("hidden"))))) {
					setIDs.add(setID);
				}
			} catch (NumberFormatException e) {
				Log.e( "UB_UserSetting", "getDismissedAlertTypesFromUSetDB, could not format setting name: " + settingNameStr );
			}
		}
		return setIDs;
	}

	/**
	 * Prepopulates the db with samples, used for testing
	 */
	public static void populateDBWithSamples(Context context) {
		// Unlike the copy path, this adds each sample through addAlertToDB, so existing rows are
		// kept and a row matching a sample's type/name where clause is updated.
		UBAlertsDB db = getInstance(context);

		ArrayList<UBAlert> sampleAlerts = getFakeAlerts();
		for (UBAlert alert : sampleAlerts ) {
			db.addAlertToDB(alert);
		}
	}

	
	public static ArrayList<UBAlert> getFakeAlerts() {
		ArrayList<UBAlert> sampleAlerts = new ArrayList<UBAlert>();

		int alertID = 1;
		String alertTitle = "COVID-19 | What''s New";			 
		String alertText = "Updated Tuesday, August 18, 2020 10:52 ET";											 
		String alertSubtitle = "Cases of COVID-19 reported daily by European CDC have reached 22 million";
		String alertURL = "viewdb://catcode?id=2355044"; 
		boolean iapLock = false;
		String alertIconURL = "";
		int alertType = UBAlert.AlertType.urgent_doc.ordinal();
		int productLockCode = -1;
		sampleAlerts.add( new UBAlert(
				UBAlert.createFieldMap(alertID, 
				alertType, alertURL, alertTitle, alertText, 
				alertSubtitle, "", alertIconURL, 
				iapLock, productLockCode, "")));


		
		// The sample IDs come out as 1, 125 (1+124), 126, then 4 and 5 after the reset below.
		alertID = alertID+124;
		alertTitle = "COVID-19 Vaccine News";			 
		alertText = "Updated: Tuesday, August 18, 2020 10:52 ET";											 
		alertSubtitle = "Two new Phase I/II trials published in leading medical journals. Putin "
				+ "approves a Russian vaccine not yet vetted in the literature";
		alertURL = "viewdb://catcode?id=2355056"; 
		iapLock = false;
		alertIconURL = "https://assets.example/apis/images/update_icon.png";
		alertType = UBAlert.AlertType.doc.ordinal();
		productLockCode = 346;
		sampleAlerts.add( new UBAlert(
				UBAlert.createFieldMap(alertID, 
				alertType, alertURL, alertTitle, alertText, 
				alertSubtitle, "", alertIconURL, 
				iapLock, productLockCode, "")));


		alertID = alertID+1;
		alertTitle = "Taber''s Word of the Day";			 
		alertText = "overcrowding";
		alertSubtitle = "(ō″vĕr-krowd′ing )   The act of filling past capacity or the state of being " 
				+ "filled past capacity or comfort.   In geography, having more inhabitants in a"
				+ " region than can be supported locally with life''s necessities.   In health care"
				+ " facilities, …";
		alertURL = "viewdb://catcode?id=734194";
		iapLock = true;
		alertIconURL = "https://assets.example/apis/images/tabers_icon.png";
		alertType = UBAlert.AlertType.doc.ordinal();
		productLockCode = 539;
		sampleAlerts.add( new UBAlert(
				UBAlert.createFieldMap(alertID, 
				alertType, alertURL, alertTitle, alertText, 
				alertSubtitle, "", alertIconURL, 
				iapLock, productLockCode, "")));

		
		alertID = 4;
		alertTitle = "Example University";			 
		alertText = "alert subtitle";
		alertSubtitle = "Pilot Program Survey";
		alertURL = "https://survey.example/forms/viewform";
		iapLock = false;
		alertIconURL = "";
		alertType = UBAlert.AlertType.external_web.ordinal();
		productLockCode = 0;
		
		// Only this sample passes a banner background value in the last field; the others pass an
		// empty string.
		String bannerBackgroundColor = "^^^#ff0000";
		sampleAlerts.add( new UBAlert(
				UBAlert.createFieldMap(alertID, 
				alertType, alertURL, alertTitle, alertText, 
				alertSubtitle, "", alertIconURL, 
				iapLock, productLockCode, bannerBackgroundColor)));
 


		
		alertID = alertID+1;
		alertTitle = "Buy Anesthesia Central";											 
		alertSubtitle = "Click to purchase products";
		alertURL = "iap://db?in_app_anesthesia_mainbundle";
		iapLock = false;
		alertIconURL = "";
		alertType = UBAlert.AlertType.product.ordinal();
		productLockCode = 0;
		sampleAlerts.add( new UBAlert(
				UBAlert.createFieldMap(alertID, 
				alertType, alertURL, alertTitle, "", 
				alertSubtitle, "", alertIconURL, 
				iapLock, productLockCode, "")));

		return sampleAlerts;
	}
 

	/** Null out singleton instance, allows for testing with new db file */
	public static void resetInstance() {
		// The next getInstance call builds a new helper; the old one is not closed here.
		instance = null;
	}

}
