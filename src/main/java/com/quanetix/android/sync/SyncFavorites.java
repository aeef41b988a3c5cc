/*
 * Keeps the device's favorites in step with a server. Local deletions and additions since the last
 * successful sync are encoded as request parameters and posted in one call. The reply's lists of
 * removals and additions are then written back into the local favorites and tag tables. One shared
 * instance holds the deletion log, the last-sync time store, the server URL, the encoded device id
 * and a UTC date format used both to write outgoing dates and to parse incoming ones. sync runs
 * syncUnthreaded on a new thread, which builds parameters through the tumbler methods and calls
 * syncFavorites; within the reply, removals are applied before additions and tags last.
 */
package com.quanetix.android.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.Citation;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.medline.SearchData;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.FavoritesDeletedDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.Savable;
import com.quanetix.android.record.SavableContract;
import com.quanetix.android.utility.PropsLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is responsible synchronizing favorites/bookmarks/saved/marked items.
 */
public class SyncFavorites {

    public static final String TAG = "UB_SyncFavs";
    /**
     * Computed once when the class loads, so the servlet name is fixed for the life of the
     * process.
     */
    public static final String DEFAULT_BASE_URL_APPEND = UBActivity.getMainServletName();
    private static final String API_FAV = "favapi";
    private static final String CMD_FAV = "fav";
    private static final String CMD_UNFAV = "unfav";

    /**
     * Created lazily by getSyncFavorites; resetInstance clears it so the next call rebuilds the
     * URL, key and client id from current properties.
     */
    private static SyncFavorites instance;
    private FavoritesDeletedDB ddb;
    private LastFavoritesSyncTime lfst;
    private Context context;
    private String baseUrl;
    private String clientID;
    private String key;
    /**
     * Pattern "yyyy-MM-dd HH:mm:ss" in UTC, used by the tumbler methods to format save dates and
     * by favorites to parse server dates back into millis.
     */
    private SimpleDateFormat dateFormat;

    private SyncFavorites(Context context) {
        this.context = context;
        ddb=FavoritesDeletedDB.getFavoritesDeletedDB(context);
        lfst=LastFavoritesSyncTime.getLastFavoritesSyncTime(context);
        baseUrl = PropsLoader.getProperties(context).getBaseUrl(context) + DEFAULT_BASE_URL_APPEND;
        key = PropsLoader.getProperties(context).getCustomerKey();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Starts empty so that if encoding fails the request still carries a clid parameter, just
        // with an empty value.
        clientID = "";
        try {
            clientID = URLEncoder.encode(UBActivity.getDeviceID(context),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "SyncFavorites()-> " + e.getMessage());
        }
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored
     * until resetInstance is called.
     */
    public static SyncFavorites getSyncFavorites(Context context){
        if(instance==null){
            instance = new SyncFavorites(context);
        }
        return instance;
    }

    /**
     * Syncs the local and server favorites and updates the local database. This call
     * will start another thread.
     *
     * @param forceInitial If set to true, this will force a full sync with the server, regardless
     *                     of whether it is the first time syncing or not.
     * @param postThreadHandler A handler that is posted to after the thread is complete. This can
     *                          be null.
     */
    public void sync(final boolean forceInitial, final Handler postThreadHandler) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The customer key is read fresh on each run; with a null or empty key no request
                // is made, but the handler below is still notified, so callers get message 0
                // either way.
                String ck = PropsLoader.getProperties(context).getCustomerKey();
                if (ck != null && ck.length() > 0) {
                    // Passes no SyncStatus, so background syncs report no progress text.
                    syncUnthreaded(ck, forceInitial, null);
                }

                if (postThreadHandler != null) {
                    postThreadHandler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Lines are concatenated without separators, so line breaks in the stream are dropped; the
     * stream is closed after the last line is read.
     */
    private static String convertString(InputStream is) throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null, result = "";
        while((line = reader.readLine()) != null){
            result += line;
        }
        is.close();
        return result;
    }

    /**
     * Synchronized on the shared instance, so overlapping sync threads run one after another
     * rather than sending the same changes concurrently.
     */
    public synchronized void syncUnthreaded(String ck, boolean forceInitial,
                                            @Nullable SyncStatus syncStatus) {

        // Names and values are kept in two parallel lists, so the same name ("fav" or "unfav") can
        // appear once per changed item.
        String cmd = CMD_FAV;
        ArrayList<String> parameterNames=new ArrayList<String>();
        ArrayList<String> parameterVals=new ArrayList<String>();
        long lastSync = lfst.getLastSync();
        // A stored sync time of 0 means no sync has succeeded yet, which forces a full sync just
        // as forceInitial does.
        boolean initial = (lastSync == 0 || forceInitial);
        //get the time
        long currentTime = System.currentTimeMillis();

        //get all records & savables that occurred after the lastSync
        ArrayList<String> deletedRs = ddb.getRecordsAfterDate(lastSync);
        // Each id in the deletion log after lastSync becomes one "unfav" pair, sent as the stored
        // id string.
        for (int i = 0; i < deletedRs.size(); i++) {
            //get an ids for each local favorite content deleted
            cmd = CMD_UNFAV;
            HttpConn.addNV(parameterNames,parameterVals,cmd, deletedRs.get(i));
        }
        List<FavMedRecord> favMedRecords = FavoritesDB.getInstance(context).getFavMedRecordsByDate(context, lastSync);
        for (FavMedRecord fmr : favMedRecords) {
            //get an ids for each local favorite content added after the last sync...
            cmd = CMD_FAV;
            Record r = fmr.getRecord();
            MedlineDBSavable ss = fmr.getMedlineSavable();
            // A record takes precedence over a Medline savable; an entry with neither adds nothing
            // to the request.
            if (r != null) {
                HttpConn.addNV(parameterNames, parameterVals, cmd, createTumbler(r));

            }
            else if (ss != null) {

                if (ss.getSavableType() == SavableContract.SavableType.citation) {
                    HttpConn.addNV(parameterNames, parameterVals, cmd, createTumbler(ss));
                }
                else if (ss.getSavableType() == SavableContract.SavableType.search) {
                    // Search tumblers have every "^" replaced with "&" before being sent; citation
                    // tumblers are sent unchanged.
                    HttpConn.addNV(parameterNames, parameterVals, cmd, createTumbler(ss).replace("^", "&"));
                }
            }
        }

        // currentTime was captured before the deletion log and favorites were read, so on success
        // the next sync starts from that moment.
        int status = syncFavorites(parameterNames, parameterVals, initial, ck, syncStatus);
        // Only status 1 counts as success. An empty reply, a missing status or a caught exception
        // leaves status at 0, so the deletions and the sync time are kept and the same changes since
        // lastSync are sent again next time.
        if (status == 1) {
            // Deletions recorded while the request ran are kept for the next sync.
            ddb.removeRecordsUpToDate(currentTime); //clear the records deleted up to this sync
            lfst.setLastSync(currentTime); //set/save the last successful sync time
            Log.i(TAG, "Synced Favorites Success");
        } else {
            Log.i(TAG,"Synced Favorites FAILURE!!!");
        }
    }

    private int syncFavorites(ArrayList<String> parameterNames,
                              ArrayList<String> parameterVals, boolean initial,
                              String ck, @Nullable SyncStatus syncStatus) {

        // The control parameters are appended after the item pairs to the same caller-owned lists,
        // so those lists grow by four or five entries.
        HttpConn.addNV(parameterNames,parameterVals,"cmd", API_FAV);
        HttpConn.addNV(parameterNames, parameterVals, "clid", clientID);
        HttpConn.addNV(parameterNames, parameterVals, "ck", ck);
        HttpConn.addNV(parameterNames, parameterVals, "subcmd", "sync");

        // The initial flag is only sent when true; a normal sync omits the parameter altogether.
        if (initial) {
            HttpConn.addNV(parameterNames, parameterVals, "initial", "true");
        }

        Log.i(TAG, "syncFavorites base url: " + baseUrl);
        Log.i(TAG, "syncFavorites parameters:");
        // Stays 0 unless a parsed reply carries a status, so every early exit below reports
        // failure.
        int status = 0;
        for (int i = 0, isize = parameterNames.size(); i < isize; i++) {
            // the customer key is not written to the log
            Log.i(TAG, " " + parameterNames.get(i) + " = "
                    + ("ck".equals(parameterNames.get(i)) ? "***" : parameterVals.get(i)));
        }

        try {
            String json =
                    HttpConn.httpPost(baseUrl, parameterNames, parameterVals, true, ck,
                            UBActivity.getDeviceID(context),
                            UBActivity.getPlatform(context),
                            PropsLoader.getCreatorId(context),
                            UBActivity.getPartnerId(context));
            
            Log.i(TAG, "syncFavs JSON: " + json);
            Log.i(TAG, "syncFavs JSON size: " + json.length());
            // An empty reply skips parsing and leaves status 0.
            if (!json.equals("")) {
                JSONObject jobj = new JSONObject(json);
                if (jobj.has("status")) {
                    // A status that is not numeric makes getInt throw a JSONException, which the
                    // handler below turns into status 0.
                    status = jobj.getInt("status");
                }
                // A reply with status 1 but no favorites_sync object still counts as success, with
                // no local change.
                if (status == 1 && jobj.has("favorites_sync")
                        && !jobj.isNull("favorites_sync")) {
                    JSONObject favoritesSync = jobj.getJSONObject("favorites_sync");
                    // A full sync rebuilds the table from the reply, which holds the local
                    // additions just sent, once the server has answered.
                    if (initial) {
                        // The table is only cleared once the server has answered with status 1 and
                        // a favorites_sync object, so a failed or empty request leaves local
                        // favorites untouched.
                        FavoritesDB.getInstance(context).removeAll();
                    }
                    // deal with the unfavorited records / savables first
                    unfavorites(favoritesSync);
                    // Because removals run first, an item named in both lists ends up present
                    // locally.
                    favorites(favoritesSync, syncStatus);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Errors thrown while applying removals or additions also land here, so status becomes
            // 0 even after the server reported 1.
            status = 0; // changes not applied: the sync is repeated
        }
        catch (UnknownHostException e) {
            // A failed host lookup happens before any status is read, so status remains 0.
            e.printStackTrace();
        }

        return status;
    }

    /**
     * The "favorite" entry may be a single object or an array; both are normalised to an array,
     * and any other value leaves it empty so nothing is removed.
     */
    private void unfavorites(JSONObject favoritesSync) throws JSONException {
        if (favoritesSync.has("unfavorites")) {
            JSONObject unfavs = favoritesSync.getJSONObject("unfavorites");
            JSONArray favorites = new JSONArray();

            Object jo = unfavs.get("favorite");
            if (jo instanceof JSONObject) {
                favorites.put(jo);
            } else if (jo instanceof JSONArray) {
                favorites = (JSONArray) jo;
            }

            JSONTokener jsonTokener = new JSONTokener(unfavs.toString());
            for (int i = 0; i < favorites.length(); i++) {
                //handle updating of the local favorites table
                JSONObject fav = favorites.getJSONObject(i);
                String type = fav.getString("type");
                if (type.equals("FTD")) {
                    // Removal from the table uses the numeric code, while tag removal uses the
                    // composite id; catcode 12 and code 345 give "FTD-12-345".
                    String id = String.format("%s-%d-%d", type, fav.getInt("catcode"), fav.getInt("code"));
                    FavoritesDB.getInstance(context).removeRecord(fav.getInt("code"));
                    FavoritesDB.getInstance(context).removeRecFromAllTags(id);
                }
                else if (type.equals("MLU")) {
                    String id = "" + fav.getInt("code");
                    // The citation is rebuilt from the server object and used as the key both for
                    // the savable and for its tag links.
                    Citation citation = new Citation(fav);
                    FavoritesDB.getInstance(context).removeSavable(citation);
                    FavoritesDB.getInstance(context).removeRecFromAllTags(citation);
                }
                else if (type.equals("MLS") ||
                         type.equals("MLC")) {
                    String id = "";
                    if (fav.has("id")) {
                        id = fav.getString("id");
                    }
                    // Only ids with exactly three dash-separated parts are used, and the third
                    // part is the lookup code; "MLS-7-abc" gives "abc", while a missing id splits
                    // into one part and removes nothing.
                    String[] parts = id.split("-");
                    String code = null;
                    if (parts.length == 3) {
                        code = parts[2];
                    }
                    if (code != null) {
                        FavMedRecord fmr = FavoritesDB.getInstance(context).getFavMedRecord(code);
                        // Items not found locally are skipped silently.
                        if (fmr != null) {
                            SearchData searchData = (SearchData) fmr.getMedlineSavable();
                            if (searchData != null) {
                                // Remove from the DB
                                FavoritesDB.getInstance(context).removeSavable(searchData);
                                FavoritesDB.getInstance(context).removeRecFromAllTags(searchData);
                            }
                        }
                    }
                }
            }
            
        }
    }

    /**
     * Applies the server's additions; "favorite" is normalised to an array the same way as in
     * unfavorites.
     */
    private void favorites(JSONObject favoritesSync, @Nullable SyncStatus syncStatus) throws JSONException {

        if (favoritesSync.has("favorites")) {
            JSONObject favorites = favoritesSync.getJSONObject("favorites");
            JSONArray favs = new JSONArray();

            Object jo = favorites.get("favorite");
            if (jo instanceof JSONObject) {
                favs.put(jo);
            } else if (jo instanceof JSONArray) {
                favs = (JSONArray) jo;
            }
            Log.i(TAG,"num favs: " + favs.length());
            for (int i = 0; i < favs.length(); i++) {
                if (syncStatus != null) {
                    // Progress is shown as the item position over the total, so the third of five
                    // items reads "3/5".
                    syncStatus.setText(context.getString(R.string.updating_favs) + " " + (i+1) + "/" + favs.length());
                }
                JSONObject fav = favs.getJSONObject(i);
                Log.i(TAG,"fav obj: " + fav.toString());
                //handle updating of the local favorites table
                String type = fav.getString("type");
                String dateStr = fav.getString("date");
                // Stays 0 if the date cannot be parsed, and the item is still saved with that
                // time.
                long time = 0;
                try {
                    time = dateFormat.parse(dateStr).getTime();
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                FavMedRecord fmr = null;
                if (type.equals("FTD")) {
                    String id = fav.getString("id");
                    int recCode = fav.getInt("code");
                    String title = fav.getString("title");
                    int catCode = fav.getInt("catcode");
                    String preVerCode = "" + recCode;
                    ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, catCode);
                    Record rec = Record.createRecord(context, preVerCode, cat, title, time);
                    // The record is only inserted when its code is not already stored, but a
                    // FavMedRecord is built either way, so tags are synced for existing records
                    // too.
                    if (!FavoritesDB.getInstance(context).containsRecordCode(recCode)) {
                        FavoritesDB.getInstance(context).addRecord(rec, title, catCode);
                    }
                    fmr = new FavMedRecord(context, rec);
                }
                else if (type.equals("MLU")) {
                    int recCode = fav.getInt("code");
                    String title = fav.getString("title");

                    Citation c = new Citation(recCode, title);
                    c.setTime(time);
                    // Save to the DB
                    FavoritesDB.getInstance(context).addSavable(c, false);
                    fmr = new FavMedRecord(context, c);
                }
                else if (type.equals("MLS") ||
                         type.equals("MLC")) {
                    // Missing querymobile or title default to empty strings; if SearchData
                    // construction throws ParseException, the item is skipped, tags included.
                    String querymobile = fav.has("querymobile") ? fav.getString("querymobile") : "";
                    String title = fav.has("title") ? fav.getString("title") : "";
                    SearchData searchData = null;
                    try {
                        Log.i(TAG, "creating new searchData, title: " + title + ", queryMobile: " + querymobile);
                        searchData = new SearchData(querymobile, time, 0, title);
                    }
                    catch (ParseException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    if (searchData != null) {
                        // Save to the DB
                        FavoritesDB.getInstance(context).addSavable(searchData, false);
                        fmr = new FavMedRecord(context, searchData);
                    }
                    else {
                        Log.e(TAG, "MLS -> searchData is null");
                    }
                    
                }

                // Types other than FTD, MLU, MLS and MLC leave fmr null, so their tags are not
                // touched.
                if (fmr != null) {
                    syncTags(fav, fmr);
                }
            }

        }
    }

    /**
     * The server's tag list is authoritative: local tags absent from it are removed, then the
     * whole server list is added; local {a,b} against server {b,c} removes a and adds b and c.
     */
    private void syncTags(JSONObject fav, FavMedRecord fmr) throws JSONException {
        //handle tags
        if (fav.has("tags") && !fav.isNull("tags")) {
            JSONObject tags = fav.getJSONObject("tags");
            if (tags != null && tags.has("tag") &&
                    !tags.isNull("tag") && !tags.toString().contains("[null]")) {
                ArrayList<String> tagList = new ArrayList<String>();
                JSONArray jarray = tags.getJSONArray("tag");
                for (int i = 0, size = jarray.length(); i < size; i++) {
                    tagList.add(jarray.getString(i));
                }
                //update to match with server's tag list
                ArrayList<String> tagsToRemove=new ArrayList<String>();
                ArrayList<String> localTags=
                        TagDialogView.getTagsForFavMedRec(context, fmr);
                for (String t : localTags) {
                    if (!tagList.contains(t)) {
                        tagsToRemove.add(t);
                    }
                }

                FavoritesDB.getInstance(context).
                        removeRecFromSpecificTags(fmr.getSavable(), tagsToRemove, true);
                FavoritesDB.getInstance(context).addTagsToDB(fmr.getSavable(), tagList, true);
            }
            else {
                FavoritesDB.getInstance(context).removeRecFromAllTags(fmr.getSavable());
            }
        }
        else {
            FavoritesDB.getInstance(context).removeRecFromAllTags(fmr.getSavable());
        }
    }

    /**
     * Returns a new list on each call holding the three Medline type codes handled by favorites
     * and unfavorites.
     */
    public static ArrayList<String> getMedlContentTypes() {
        ArrayList<String> medlContentLabels = new ArrayList<String>();
        medlContentLabels.add("MLU");
        medlContentLabels.add("MLS");
        medlContentLabels.add("MLC");
        return medlContentLabels;
    }

    /**
     * A record always wins; a search is classed MLC when its parameter string contains "st=C" and
     * MLS otherwise, and with neither argument the result is "UNKNOWN_CONTENT_TYPE".
     */
    public static String getContentTypeString(Record record, MedlineDBSavable searchData) {
        String type = "UNKNOWN_CONTENT_TYPE";
        if (record != null) {
            type = "FTD";
        }
        else if (searchData != null) {
            if (searchData.getSavableType() == SavableContract.SavableType.citation) {
                type = "MLU";
            }
            else if (searchData.getSavableType() == SavableContract.SavableType.search) {
                if (searchData.getParamsString().contains("st=C")) {
                    type = "MLC";
                }
                else {
                    type = "MLS";
                }
            }
        }

        return type;
    }

    /**
     * Dispatches on the runtime type; a savable that is neither a Record nor a MedlineDBSavable
     * yields an empty string.
     */
    public String createTumbler(Savable savable) {
        String tumbler = "";
        if (savable instanceof Record) {
            tumbler = createRecordTumbler((Record) savable); 
        }
        else if (savable instanceof MedlineDBSavable) {
            tumbler = createTumbler((MedlineDBSavable) savable);
        }
        
        return tumbler;
    }

    /**
     * Produces key|date|title|tags with the date in UTC; a record whose category is not a
     * ContentCategory yields an empty string, which syncUnthreaded still sends as a "fav" value.
     */
    public String createRecordTumbler(Record rec) {
        String tumbler = "";

        Category cat = rec.getCategory(context);
        if (cat instanceof ContentCategory) {
            ContentCategory contCat = (ContentCategory) cat;
            Date date = new Date(rec.getTime());
            String tags = getTagsForTumbler(rec);
            tumbler = rec.getKeyString() + "|"
            + dateFormat.format(date) + "|" + rec.getTitle(context) + "|" + tags;
                      
        }
        
        return tumbler;
    }

    /**
     * Produces type-catcode-share|date|display|tags, where share is the PMID for citations and the
     * key string for searches; a citation with PMID 123 and tags a and b gives
     * "<type>-<catcode>-123|<date>|<display>|a,b".
     */
    public String createTumbler(MedlineDBSavable savable) {
        String typeName = savable.getSavableTypeCode().name();
        int catcode = MedlineCategory.CAT_CODE;
        String share = "";
        if (savable.getSavableType() == SavableContract.SavableType.citation) {
            share = ((Citation)savable).getPMID();
            Log.i(TAG, "createTumblr params; " + share);
        }
        else if (savable.getSavableType() == SavableContract.SavableType.search) {
            share = savable.getKeyString();
            Log.i(TAG, "createTumblr; " + share);
        }
        Date date = new Date(savable.getSaveDate());
        String tags = getTagsForTumbler(savable);
        return typeName + "-" + catcode + "-" + share + "|"
                + dateFormat.format(date) + "|" + savable.getDisplayString() + "|" + tags;
    }
    
    /**
     * Anything that is not a MedlineDBSavable is cast to Record; tags are joined with commas and
     * the trailing comma trimmed, so [a,b] gives "a,b" and no tags give "".
     */
    private String getTagsForTumbler(Object obj) {
        FavMedRecord fmr;
        if (obj instanceof MedlineDBSavable) {
            fmr = new FavMedRecord(context, (MedlineDBSavable)obj);
        }
        else {
            fmr = new FavMedRecord(context, (Record)obj);
        }
        ArrayList<String> list =  TagDialogView.getTagsForFavMedRec(context, fmr);
        String tags = "";
        for (String tag : list) {
            tags += tag + ",";
        }
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length()-1);
        }
        Log.i(TAG, "tags for tumbler: " + (tags.length() == 0 ? "(none)" : tags));
        return tags;
    }

    /**
     * After this call the next getSyncFavorites builds a new instance with the context it is
     * given.
     */
    public static void resetInstance() {
        instance = null;
    }

}
