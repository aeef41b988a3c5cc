package com.quanetix.android.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.notes.NotesDeletedDB;
import com.quanetix.android.utility.PropsLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps local notes and the server in step: uploads the IDs of notes deleted or changed since the
 * last sync, then applies the server's removals and additions. One shared instance is held until
 * resetInstance.
 */
public class SyncNotes {
   // notesDB
   private NotesDB notesDB;

   // notes deleted
   private NotesDeletedDB notesDeletedDB;

   // time of last sync
   private LastNotesSyncTime lastNotesSyncTime;

   // tag for logging...
   private final static String TAG = "UB_SyncNotes";

   // url information
   private String baseUrl;
   private final static String DEFAULT_BASE_URL_APPEND = UBActivity.getMainServletName();
   private final static String API_NOTES = "notesapi";
   private final static String CMD_NOTE = "note";
   private final static String CMD_UNNOTE = "unnote";

   // date format for sync
   private SimpleDateFormat dateFormat;

   private String clientID;

   private Context context;

   private Handler citationTitleHandler = null;

   private static SyncNotes instance = null;

   public SyncNotes(Context context) {
      // set the context
      this.context = context;

      // get the notes db
      notesDB = new NotesDB(context);

      // notesDeletedDB
      notesDeletedDB = NotesDeletedDB.getNotesDeletedDB(context);

      // get the last sync time
      lastNotesSyncTime = LastNotesSyncTime.getLastNotesSyncTime(context);

      // The base URL is read once, when the instance is built; resetInstance is needed before a
      // changed URL takes effect.
      baseUrl = PropsLoader.getProperties(context).getBaseUrl(context) + DEFAULT_BASE_URL_APPEND;

      // get date format ready
      dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

      // encode the deviceID
      clientID = "";
      try
      {
         // The device ID goes into a request parameter, so it is URL-encoded. If encoding throws,
         // clientID stays empty.
         clientID = URLEncoder.encode(UBActivity.getDeviceID(context),"UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         Log.i(TAG,e.getMessage());
      }


   }

   /**
    * The first caller's context is kept for as long as this instance lives.
    */
   public static SyncNotes getSyncNotes(Context context) {
      if (instance == null) {
         instance = new SyncNotes(context);
      }
      return instance;
   }

   /**
    * sync
    * @param removePreviousSyncBeforeSyncing
    * @param postThreadHandler
    */
   public void sync(final boolean removePreviousSyncBeforeSyncing, final Handler postThreadHandler) {
      // Runs on its own thread. postThreadHandler gets message 0 whether or not a sync ran or
      // succeeded, so it only signals that the work has finished.
      new Thread(new Runnable() {
         public void run() {
            PropsLoader propsLoader = PropsLoader.getProperties(context);
            String customerKey = propsLoader.getCustomerKey();

            Log.i(TAG, "Syncing notes");
            // Without a customer key nothing is uploaded or downloaded.
            if (customerKey != null && customerKey.length() > 0) {
               syncUnthreaded(null, removePreviousSyncBeforeSyncing, customerKey);
            }
            if (postThreadHandler != null) {
               postThreadHandler.sendEmptyMessage(0);
            }
         }
      }).start();
   }

   /**
    * syncUnthreaded
    * @param syncStatus
    * @param removePreviousSyncBeforeSyncing
    * @param customerKey
    */
   public synchronized void syncUnthreaded(@Nullable SyncStatus syncStatus, boolean removePreviousSyncBeforeSyncing, String customerKey) {

      // Parallel lists: the name at index i pairs with the value at index i.
      ArrayList<String> paramNames = new ArrayList<>();
      ArrayList<String> paramVals = new ArrayList<>();

      // get last sync time for notes
      long lastSync = lastNotesSyncTime.getLastSync();
      // A full download is asked for when there has never been a sync (lastSync is 0) or when the
      // local notes are to be rebuilt from it.
      boolean initialLoad = (lastSync == 0) || removePreviousSyncBeforeSyncing;

      // get the current date as milliseconds
      long currentSync = System.currentTimeMillis();

      // notes deleted
      ArrayList<String> notesDeletedIDs = notesDeletedDB.getRecordsAfterDate(lastSync);

      // Each deleted note ID is sent as its own repeated "unnote" parameter. No deletions adds no
      // parameters.
      for (int i=0; i<notesDeletedIDs.size(); i++)
      {
         // gather them to upload to server
         HttpConn.addNV(paramNames, paramVals, CMD_UNNOTE, notesDeletedIDs.get(i));
      }

      // Notes changed after lastSync are sent as repeated "note" parameters holding their IDs.
      ArrayList<Note> notes = notesDB.getNotesByDate(lastSync);

      for (int i=0;i<notes.size();i++)
      {
         // gather them to upload to server
         HttpConn.addNV(paramNames, paramVals, CMD_NOTE, notes.get(i).getID());
      }

      // actually perform the sync
      int result = syncNotes(paramNames, paramVals, initialLoad, customerKey, syncStatus);
      // Deletions are cleared and the sync time advanced only when the server returns 1. Otherwise
      // the same deletions and changes are sent again next time. currentSync was taken before the
      // request, so edits made while it runs fall after the new mark.
      if (result == 1)
      {
         // notes were uploaded successfully so remove them from deleted notes
         // in other words, if they get server timeout it will try again; deletions recorded
         // while the request ran are kept for the next sync
         notesDeletedDB.removeRecordsUpToDate(currentSync);

         // store new last sync time
         lastNotesSyncTime.setLastSync(currentSync);

         Log.i(TAG,"Synced Notes Success");
      }
      else {
         Log.i(TAG,"Synced Notes FAILURE!!!");
      }
   }

   /**
    * syncNotes post syncd notes to server and get response with any notes to download
    *
    * @param paramNames
    * @param paramVals
    * @param fullSync
    * @param customerKey
    * @param syncStatus
    *
    * @return
    */
   private int syncNotes(ArrayList<String> paramNames, ArrayList<String> paramVals, boolean fullSync, String customerKey, SyncStatus syncStatus)
   {
      // Stays 0 on an empty response, a missing status, a JSON error or an unknown host, and the
      // caller treats 0 as failure.
      int status = 0;

      // The fixed request fields follow the note and unnote entries. "initial" is added only for a
      // full sync.
      HttpConn.addNV(paramNames, paramVals, "cmd", API_NOTES);
      HttpConn.addNV(paramNames, paramVals, "clid", clientID);
      HttpConn.addNV(paramNames, paramVals, "ck", customerKey);
      HttpConn.addNV(paramNames, paramVals, "subcmd", "sync");
      HttpConn.addNV(paramNames, paramVals, "v", "2");
      if (fullSync)
      {
         HttpConn.addNV(paramNames, paramVals, "initial", "true");
      }

      Log.i(TAG, "syncNotess base url: " + baseUrl);

      Log.i(TAG, "syncNotes parameters:");
      for (int i=0, l=paramNames.size();i<l;i++)
      {
         // the customer key is not written to the log
         Log.i(TAG, " "+paramNames.get(i)+" = "+("ck".equals(paramNames.get(i)) ? "***" : paramVals.get(i)));
      }
      Log.i(TAG, "syncNotes URL: " + baseUrl);
      try {

         String rawData = HttpConn.httpPost(baseUrl, paramNames, paramVals, true, customerKey,
                 UBActivity.getDeviceID(context), UBActivity.getPlatform(context), PropsLoader.getCreatorId(context),
                 UBActivity.getPartnerId(context));

         Log.i(TAG, "syncNotes JSON: " + rawData);

         // An empty body leaves status at 0.
         if (!rawData.equals("")) {
            JSONObject job = new JSONObject(rawData);
            if (job.has("status")) {
               status = job.getInt("status");
            }
            // Server changes are applied only on status 1, removals before additions and updates.
            // A JSONException thrown while applying them is caught below and 0 is returned.
            if (status == 1) { // success
               if (job.has("notes_sync")) {
                  // A null notes_sync means nothing to apply, but the sync still counts as a
                  // success.
                  if (!job.isNull("notes_sync")) {
                     JSONObject notesSync = job.getJSONObject("notes_sync");

                     // a full sync wipes out the local note database, once the server has
                     // answered, and rebuilds it from the reply
                     if (fullSync)
                        NotesDB.getInstance(context).removeAll();

                     // unnotes
                     unnotes(notesSync);

                     // notes
                     notes(notesSync, syncStatus);
                  }
               }
            }
         }
      }
      catch (JSONException e)
      {
         e.printStackTrace();
         status = 0; // changes not applied: the sync is repeated
      }
      catch (UnknownHostException e) {
         e.printStackTrace();
      }
      return status;
   }

   /**
    * unnotes
    * @param jObj
    * @throws JSONException
    */
   private void unnotes(JSONObject jObj) throws JSONException {

      if (jObj.has("unnotes")) {
         JSONObject obj = jObj.getJSONObject("unnotes");

         JSONArray curArray = new JSONArray();

         // The server sends "note" as either one object or an array. Both become an array; any
         // other value leaves it empty. A missing "note" throws.
         Object nodeOrArray = obj.get("note");
         if (nodeOrArray instanceof JSONObject) {
            curArray.put(nodeOrArray);
         } else if (nodeOrArray instanceof JSONArray) {
            curArray = (JSONArray) nodeOrArray;
         }

         JSONTokener jTokener = new JSONTokener(obj.toString());

         // loop over each element..
         for (int i = 0; i < curArray.length(); i++) {

            JSONObject curObj = curArray.getJSONObject(i);
            Note curNote = null;

            try {
               // A note that fails to parse is skipped, and the rest are still removed.
               curNote = Note.toNote(curObj);
            }
            catch (ParseException e) {
               Log.i(TAG, "Notes: " + e.getMessage());
               curNote = null;
            }

            if (curNote != null) {
               notesDB.removeServerNote(curNote);
            }
         }
      }
   }

   /**
    * notes
    * @param jObj
    * @param syncStatus
    * @throws JSONException
    */
   private void notes(JSONObject jObj, SyncStatus syncStatus) throws JSONException {

      if (jObj.has("notes")) {
         JSONObject obj = jObj.getJSONObject("notes");

         JSONArray curArray = new JSONArray();

         // Same single-object-or-array handling as for unnotes.
         Object nodeOrArray = obj.get("note");
         if (nodeOrArray instanceof JSONObject) {
            curArray.put(nodeOrArray);
         } else if (nodeOrArray instanceof JSONArray) {
            curArray = (JSONArray) nodeOrArray;
         }

         // loop over each element..
         for (int i = 0; i < curArray.length(); i++) {

            // The count is 1-based, e.g. the third of ten notes shows "3/10".
            Log.i(TAG, "Syncing note " + (i + 1) + " of " + curArray.length());
            if (syncStatus != null) {
               syncStatus.setText(context.getString(R.string.updating_notes) + " " + (i + 1) + "/" + curArray.length());
            }

            JSONObject jsonobject = null;
            Note curNote = null;
            String type = "";

            jsonobject = curArray.getJSONObject(i);

            // get type
            type = jsonobject.getString("type");

            try {
               curNote = Note.toNote(jsonobject);
            }
            catch (ParseException e) {
               Log.i(TAG, "Error with server note: " + e.getMessage());
               curNote = null;
            }

            if (curNote != null) {
               // A note is inserted when not present locally, otherwise the server copy updates
               // it.
               if (!notesDB.containsNote(curNote)) {
                  notesDB.addNote(curNote,true);
               }
               else {
                  notesDB.updateServerNote(curNote);
               }

               // if this is a citation note
               if (type.equals("MLU") || type.equals("MLC") || type.equals("MLS") || type.equals("MBN")) {
                  notesDB.updateNoteTitleForCitation(curNote.getCode(), curNote.getDBID());
               }
            }
         }
      }
   }

   /**
    * The next getSyncNotes builds a fresh instance, re-reading the base URL and device ID.
    */
   public static void resetInstance() {
      instance = null;
   }
}
