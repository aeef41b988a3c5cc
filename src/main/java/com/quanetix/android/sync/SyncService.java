/*
 * Runs a one-off content update as a bound Android service that clients drive through a Messenger.
 * The first MSG_REGISTER_CLIENT carries a Bundle with the profile string, customer key, data
 * directory, ids, tablet flag and base URL; these are copied into fields, a CatsSyncDB is opened
 * and a worker thread is started. The thread syncs resources, then category data, favorites, notes
 * and profile features in that order, each later step running only when the earlier ones succeed.
 * Progress and the final outcome reach the client through the shared SyncStatus, and the thread's
 * completion message stops the service and resets threadStarted so a later registration can start
 * a new run.
 */
package com.quanetix.android.sync;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.flashcards.SyncGrasp;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.utility.PropsLoader;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
   public static final String TAG = "UB_SyncService";

   /**
    * Shared by the message handler (client, cancel flag, phase count) and the worker thread (text
    * and progress), so it is the channel through which a running sync reports to the bound client.
    */
   private SyncStatus syncStatus = new SyncStatus();

   /**
    * Set when a worker thread is launched and cleared when its completion callback runs or the
    * category database fails to open; while it is true, further registrations only replace the
    * status client and their bundles are ignored.
    */
   private boolean threadStarted = false;

   // intent extra's to get from the intent
   private String baseUrl = null;
   /**
    * Copied from the first registration bundle and read by the worker thread; baseUrl and
    * customerKey keep their earlier value when the bundle's entry is null.
    */
   private String customerKey = null;
   private String bundleProfileString = null;
   private String dataDir = null;
   private String creatorId = null;
   private String partnerId = null;
   private boolean isTabletMode = false;
   private CatsSyncDB catsSyncDB = null;

   /**
    * Message codes for the client protocol; the handler acts only on MSG_REGISTER_CLIENT,
    * MSG_UNREGISTER_CLIENT and MSG_REQUEST_CANCEL and passes any other code to the default
    * Handler.
    */
   public static final int MSG_REGISTER_CLIENT = 1;
   public static final int MSG_UNREGISTER_CLIENT = 2;
   public static final int MSG_SET_SYNC_TEXT = 3;
   public static final int MSG_SET_NUM_PHASES = 4;
   public static final int MSG_ADVANCE_PHASE = 5;
   public static final int MSG_SET_PHASE = 6;
   public static final int MSG_SET_PROGRESS_IN_PHASE = 7;
   public static final int MSG_REQUEST_CANCEL = 8;
   public static final int MSG_FAIL = 9;

   public static final int NOTIFICATION_ID = 12;

   public static final String BASE_URL_APPEND = "cogniq";
   public static final String BASE_URL_DB_APPEND = "syncdb";
   public static final String BASE_URL_USERPASS_LOGIN_APPEND = "login/ub?";

   final Messenger mMessenger = new Messenger(new IncomingHandler());

   /**
    * Outcome of a run, sent from the worker thread to the completion handler as its ordinal in
    * Message.arg1, with -1 standing for null; the receiver indexes values() with it, so both sides
    * rely on the constant order.
    */
   public enum SyncResult {fine, set_request_cancel, fail_null_profile, fail_cant_create_file, resource_syncing_failed}

   @Override
   public void onCreate() {
      super.onCreate();

      PropsLoader p = PropsLoader.getProperties(this);
      // The flag is removed and saved before the service goes foreground with notification id 13,
      // so it takes effect for this one creation only; a SecurityException from startForeground is
      // logged and the service carries on in the background.
      if (p.getProperty(PropsLoader.Property.start_update_in_foreground, "false").equals("true")) {
         p.remove(PropsLoader.Property.start_update_in_foreground);
         p.save(this);
         try {
            startForeground(13, UBActivity.createNotif(this, R.drawable.img_notification_sync, getString(R.string.app_name) + " " + getString(R.string.update), getString(R.string.app_name) + " " + getString(R.string.updating), UBActivity.IntentExtraField.sync_notification.name(), true));
         }
         catch (SecurityException se) {
            Log.e(TAG, "onCreate startForeground, se: " + se.toString());
         }
      }
   }

   class IncomingHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
         Log.i("jjj", "msg.what: " + msg.what);
         switch (msg.what) {
            case MSG_REGISTER_CLIENT:
               // a client registers to receive the sync status
               Log.i("jjj", "MSG_REGISTER_CLIENT");
               // Every registration replaces the client that receives status updates, even while a
               // run is already in progress.
               syncStatus.setClient(msg.replyTo);
               Bundle b = msg.getData();

               Log.i("jjj", "threadStarted: " + threadStarted);

               // this first time this fires, we create a thread to do our work
               if (!threadStarted) {

                  bundleProfileString = b.getString(SyncServiceConnection.BundleValues.PROFILE_STRING.name());
                  if (bundleProfileString != null) {
                     String customerKey = b.getString(SyncServiceConnection.BundleValues.CUSTOMER_KEY.name());
                     if (customerKey != null) {
                        SyncService.this.customerKey = customerKey;
                        syncStatus.setCustomerKey(SyncService.this.customerKey);
                     }
                     dataDir = b.getString(SyncServiceConnection.BundleValues.DATA_DIR.name());
                     creatorId = b.getString(SyncServiceConnection.BundleValues.CREATOR_ID.name());
                     partnerId = b.getString(SyncServiceConnection.BundleValues.PARTNER_ID.name());
                     isTabletMode = b.getBoolean(SyncServiceConnection.BundleValues.TABLET_MODE.name());
                     catsSyncDB = new CatsSyncDB(SyncService.this, dataDir, creatorId, getPackageName());
                     // If the category database cannot be opened, the service stops and the client
                     // is removed with fail_cant_create_file without any thread being started.
                     if (!catsSyncDB.getIsOK()) {
                        Log.i("jjj", "catsSyncDB is not ok");
                        stopSelf();
                        threadStarted = false;
                        syncStatus.removeClient(SyncResult.fail_cant_create_file);
                     }
                     else {
                        Profile.setCatsAndJournals(SyncService.this, bundleProfileString, catsSyncDB);

                        int numPhases;
                        numPhases = 1;

                        syncStatus.setNumPhases(numPhases);
                        syncStatus.setText(getString(R.string.initializing));

                        String baseUrl = b.getString(SyncServiceConnection.BundleValues.BASE_URL.name());
                        if (baseUrl != null) {
                           SyncService.this.baseUrl = baseUrl;
                        }

                        threadStarted = true;
                        // The completion Handler is created here, on the thread handling the
                        // registration message, so its callback runs there rather than on the
                        // worker thread; it stops the service, clears threadStarted and hands the
                        // result to the client through removeClient.
                        startSyncThread(new Handler(new Handler.Callback() {
                           @Override
                           public boolean handleMessage(Message msg) {
                              SyncResult syncResult = msg.arg1 == -1 ? null : SyncResult.values()[msg.arg1];
                              stopSelf();
                              threadStarted = false;
                              syncStatus.removeClient(syncResult);
                              return false;
                           }
                        }));
                     }
                  } else {
                     // A registration without a profile string gets fail_null_profile and starts
                     // no run; threadStarted stays false, so a later registration can still start
                     // one.
                     syncStatus.removeClient(SyncResult.fail_null_profile);
                  }
               }
               break;
            case MSG_REQUEST_CANCEL:
               // Only sets the flag; the worker thread reads it once, after its sync steps, to
               // replace the outcome text with the canceled message.
               syncStatus.setCancelRequested();
               Log.i("jjj", "SyncService: cancel requested");
               break;
            case MSG_UNREGISTER_CLIENT:
               syncStatus.removeClient();
               break;
            default:
               super.handleMessage(msg);
         }
      }
   }

   /**
    * Posts the done-updating notification under NOTIFICATION_ID, separate from id 13 used for the
    * foreground notification.
    */
   private void doneNotification(String msg) {
      UBActivity.sendNotif(this, NOTIFICATION_ID, R.drawable.img_notification_done_syncing, getString(R.string.app_name) + " " + getString(R.string.update), getString(R.string.app_name) + " " + getString(R.string.is_done_updating), null, true);
   }



   @Override
   public IBinder onBind(Intent intent) {
      Log.i("jjj", "onBind");
      // Clients talk to the service only through this Messenger, whose IncomingHandler processes
      // their messages one at a time.
      return mMessenger.getBinder();
   }

   /**
    * The run reads the fields filled from the registration bundle, so it must start only after
    * they are set; its result goes to handler as one message whose arg1 is the SyncResult ordinal
    * or -1.
    */
   private void startSyncThread(final Handler handler) {
      final SyncService ss = this;
      new Thread(new Runnable() {
         @Override
         public void run() {

            Log.i("sync", "sync service thread started");

            String failMsg = null;

            // reset the propsloader instance so we refresh it with any new json
            // data we get
            PropsLoader.resetInstance();

            // phase:resource-sync
            boolean didSync;
            SyncResult syncResult = null;
            // Resource sync comes first; only when it succeeds is category data loaded, and only
            // when that load succeeds are favorites, notes and features synced.
            ResSyncDB resSyncDB = new ResSyncDB(ss, dataDir, baseUrl, customerKey, creatorId, partnerId, isTabletMode);
            didSync = resSyncDB.syncResources(syncStatus, bundleProfileString);

            //load cats data (and profile info)
            if (didSync) {
               if (catsSyncDB.load(syncStatus, baseUrl, customerKey)) {
                  Log.i("jjj", "syncing resources and cats sync is done");

                  syncStatus.setText(getString(R.string.updating_favs));
                  SyncFavorites.getSyncFavorites(ss).syncUnthreaded(customerKey, true, syncStatus);


                  syncStatus.setText(getString(R.string.updating_notes));
                  // Passing true makes the notes sync a full download: in SyncNotes the local
                  // notes are cleared once the server answers with notes_sync and are rebuilt from
                  // the reply.
                  SyncNotes.getSyncNotes(ss).syncUnthreaded(syncStatus, true, customerKey);

                  syncFeatures(ss, baseUrl, customerKey, creatorId, bundleProfileString);
               } else {
                  failMsg = getString(R.string.update_incomplete) + " (2)";
               }
            } else {
               // Only a failed resource sync sets a SyncResult; a failed category load or a cancel
               // is reported as text only and reaches the callback as -1, that is a null result.
               syncResult = SyncResult.resource_syncing_failed;
            }
            if (syncStatus.getCancelRequested()) {
               failMsg = getString(R.string.update_canceled);
            }
            // show 100%
            syncStatus.setProg(100, 100);
            // Shows the failure text if one was set; otherwise the done notification is posted
            // only when no SyncResult was recorded, so a resource failure ends with neither.
            if (failMsg != null) {
               syncStatus.setText(failMsg);
            } else if (syncResult == null) {
               doneNotification(null);
            }

            if (handler != null) {
               Message msg = new Message();
               msg.arg1 = syncResult == null ? -1 : syncResult.ordinal();
               handler.sendMessage(msg);
            }
         }
      }).start();
   }

   /**
    * Parses the profile JSON and, for a grasp feature (key matched ignoring case), stores a
    * non-empty screen name and version both in PropsLoader and in the default SharedPreferences,
    * then starts a grasp sync, but only when a resource of type FCD is present.
    */
   private void syncFeatures(Context context, String baseUrl, String customerKey, String creatorId, String profileString) {
      if (Profile.isValidJSONObject(profileString)) {
         try {
            JSONObject profileObject = new JSONObject(profileString);
            JSONObject features = profileObject.optJSONObject("features");
            if (features != null) {
               Iterator<String> keys = features.keys();
               while (keys.hasNext()) {
                  String key = keys.next();
                  // Every feature value must be a JSON object, and a grasp feature must have both
                  // version and screenname; otherwise a JSONException ends the loop and the
                  // remaining features are skipped.
                  JSONObject obj = features.getJSONObject(key);
                  if (key.equalsIgnoreCase("grasp")) {
                     String version = obj.getString("version");
                     String screenName = obj.getString("screenname");

                     ResourceDB resourceDB = ResourceDB.getResourceDB(context);

                     if (resourceDB.getResourceByType(context, "FCD") != null) {
                        if (!screenName.isEmpty()) {
                           PropsLoader.getProperties(context).setGraspScreenName(screenName, context);
                           SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                           SharedPreferences.Editor editor = sharedPreferences.edit();
                           editor.putString(context.getString(R.string.pref_grasp_screenname_key), screenName);
                           editor.apply();
                        }
                        if (!version.isEmpty()) {
                           PropsLoader.getProperties(context).setGraspVersion(version, context);
                           SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                           SharedPreferences.Editor editor = sharedPreferences.edit();
                           editor.putString(context.getString(R.string.pref_grasp_version_key), version);
                           editor.apply();
                        }
                        SyncGrasp.getInstance(context).sync(false, null);
                     }
                  }
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }
}
