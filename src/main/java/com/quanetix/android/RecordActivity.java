/*
 * Shows one record at a time in a RecordView and routes everything the page reports back: link
 * taps, loaded sections, crosslinks, assist data, selected-text actions and title changes.
 * onCreate reads the record from the launching Intent, and init builds the layout and a RecordView
 * that is handed the Handler fields below as its callbacks into this activity. Navigation messages
 * go through handleRecNavigation, a static chain of checks that other activities can also call,
 * which opens media, images, PDF and CAD files, Medline, the index, browsers, mail or phone. All
 * popups share the single dialog field, so opening one dismisses the one before. Text selection
 * builds its action menu either at once or, when a glimpse searcher exists, only after a
 * background glimpse search reports back.
 */
package com.quanetix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quanetix.android.alerts.AppSkillsManager;
import com.quanetix.android.alerts.UBAppSkill;
import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.flashcards.GraspRecordFormFrag;
import com.quanetix.android.glimpse.GlimpseSearcher;
import com.quanetix.android.medline.Citation;
import com.quanetix.android.medline.MedlSearchFrag;
import com.quanetix.android.model.RecordListModel;
import com.quanetix.android.model.SectionsIndexAdapter;
import com.quanetix.android.notes.NotesActivity;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.resource.AssistListAdapter;
import com.quanetix.android.resource.ResourceBundle;
import com.quanetix.android.search.SearchHistoryDB;
import com.quanetix.android.sync.Statistics;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.UBUrl;
import com.quanetix.android.view.MediaView;
import com.quanetix.android.view.RecPopupViews;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.SectionsIndexView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The RecordActivity displays a UB record in a RecordView, which encapsulates a WebView.
 * Navigation from the WebView, such as media, image, crosslink and web links, is handled here.
 */
public class RecordActivity extends UBActivity {
    /**
     * Log tag used by the action-mode and section-index error paths.
     */
    public static final String TAG = "RecordActivity";

    /**
     * Category of the record given at launch, set once in onCreate; the sections dialog casts it
     * to ContentCategory, so that dialog expects one.
     */
    private Category cat;
    /**
     * Built once by init and never replaced; every handler and menu method reads it, so it must
     * exist before the first message or menu call.
     */
    private RecordView recordView = null;
    /**
     * Stays null when the searcher does not report isOK; each glimpse path checks for null and
     * then builds the selection menu without the glimpse item.
     */
    private GlimpseSearcher glimpseSearcher = null;
    /**
     * The one dialog slot shared by the sections, crosslinks, web-data, media and glimpse popups;
     * each show method dismisses whatever is showing before replacing it, and
     * onConfigurationChanged dismisses it on rotation.
     */
    private Dialog dialog = null;
    /**
     * Reference to this activity for the anonymous handlers, which use it to show dialogs and
     * build adapters.
     */
    private Activity activity = this;
    /**
     * Adapter behind the sections index; made in onCreate for a first sectioned record or by
     * updateSectionsIndexNewRecord, and passed to each new SectionsIndexView.
     */
    private SectionsIndexAdapter sectionsIndexAdapter;
    /**
     * The view inside the current sections dialog; updateSectionsIndexHandler uses it to mark the
     * chosen section, and it stays null until setupSectionsDialog runs.
     */
    private SectionsIndexView siv;
    private Menu mMenu;
    /**
     * Set true once moveSomeRecButtonsIfNoRoom hides the index button, so onCreateOptionsMenu
     * shows the index item instead; nothing in this class sets it back to false.
     */
    private boolean showIndexMenuItem = false;
    /**
     * Layout of the web-data dialog, kept so that assist data arriving later in dataLoadedHandler
     * can fill the same dialog.
     */
    private RelativeLayout webDataDialogRL = null;
    /**
     * The text-selection action mode whose menu this activity built; null when none is tracked,
     * which lets onActionModeStarted build the menu only once per mode.
     */
    private ActionMode curActionMode = null;

    /**
     * Nothing is set up when the Intent carries no extras: init is skipped, so there is no content
     * view and no RecordView. The handler fields passed to init are already set, since field
     * initializers run before onCreate.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras ();
        if (extras != null) {
            init();

            // The searcher gets navigationHandler so its results go down the same navigation path
            // as taps in the record; a searcher that fails isOK is dropped so later code sees
            // null.
            glimpseSearcher = new GlimpseSearcher (this, null, navigationHandler);
            if (!glimpseSearcher.isOK()) {
                glimpseSearcher = null;
            }

            Record record = null;
            String linkSearch = null;
            String linkAnchor = null;
            // A BadParcelableException here only logs; any value not yet read stays null, so with
            // no record the branch below logs again and the view stays empty.
            try {
                record = (Record) extras.get (IntentExtraField.record.name());
                linkAnchor = extras.getString (IntentExtraField.link_anchor.name());
                linkSearch = extras.getString(IntentExtraField.link_search.name());
            } catch (BadParcelableException bpe) {
                Log.e("jjj", "RecordActivity(), bpe: " + bpe);
            }

            if (record != null) {
                // Either string may be null when the Intent did not carry it; both are handed over
                // before the record is set.
                recordView.setInitialLoadAnchorStrings (linkSearch, linkAnchor);
                recordView.setRecord (record);
                // The category is looked up with the application context; a null result only logs,
                // leaving cat null and no sections adapter.
                cat = record.getCategory (getApplicationContext());
                if (cat != null) {
                    if (cat instanceof ContentCategory) {
                        if (record instanceof IndexRecord) {
                            IndexRecord ir = (IndexRecord) record;
                            IndexRecordSection irs = ir.getSections (this);
                            if (irs != null) {
                                // sectionsIndexAdapter is made here only when the first record is
                                // an IndexRecord in a ContentCategory that has sections, else by
                                // updateSectionsIndexNewRecord for a later one.
                                sectionsIndexAdapter = new SectionsIndexAdapter(this, irs.flatten(), (ContentCategory) cat);
                                ((ContentCategory) cat).initSectionsIndexLevelStyles();
                            }
                        }
                    }
                } else {
                    Log.e("jjj", "RecordActivity onCreate, cat is null");
                }
            } else {
                Log.e("jjj", "RecordActivity onCreate, record is null");
            }
        }
    }

    /**
     * Inflates the layout, makes the toolbar the action bar with an up arrow, and creates the
     * RecordView with all the callback handlers. The RecordView is built only if absent, so a
     * second call sets a new content view but keeps the existing RecordView and its record.
     */
    @Override public void init() {
        ViewGroup main = (ViewGroup) getLayoutInflater().inflate(R.layout.record_view_rl, null);
        setContentView(main);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (recordView == null) {
            recordView = new RecordView(this, main, // MainRL
                    navigationHandler, dataLoadedHandler,
                    updateActionBarHandler, updateNotesHandler,
                    updateSectionsIndexHandler, updateSectionsIndexNewRecord, fulltextSearchHandler,
                    glimpseEnableHandler, medlSearchHandler, graspDialogHandler);
        }
        // Registered on every call, so the WebView's context menu is tied to this activity even
        // when the RecordView already existed.
        recordView.registerWebViewForContextMenu(this);

        // keep a stable layout under the system bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onStart() {
        super.onStart ();
    }

    @Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // comingBack is set and the options menu rebuilt first, so the menu reflects whatever
        // changed while the child screen was open.
        comingBack = true;
        invalidateOptionsMenu();
        Bundle extras = null;
        if (data != null) {
            extras = data.getExtras();
        }

        if (extras != null) {
            // The record extra is read as a plain Record; when it is absent, rec is null and is
            // passed on as is.
            Record rec = (Record) extras.get (IntentExtraField.record.name());

            String examLink = extras.getString (IntentExtraField.exam_link.name());

            // A non-empty exam_link forwards the returned record to ExamActivity; any other result
            // with extras shows the returned record in this view.
            if ((examLink != null) && (examLink.length() > 0)) {
                Intent intent = new Intent();
                intent.setClass (this, ExamActivity.class);
                intent.putExtra (IntentExtraField.record.name(), rec);
                intent.putExtra (IntentExtraField.exam_link.name(), examLink);
                startActivityForResult (intent, 0);
            } else {
                recordView.setRecord (rec);
            }
        }

        // The notes refresh depends only on the request code, so it runs even when the result
        // carried no data.
        if (requestCode == NotesActivity.NOTES_LIST_REQUEST_CODE) {
            recordView.updateNotes();
        }
        super.onActivityResult (requestCode, resultCode, data);
    }

    @Override public void onDestroy() {
        if (glimpseSearcher != null) {
            glimpseSearcher.unregister();
        }
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // there are two Down cases for Android back:
        // 1) if the record view is displaying the find in page UI, then it exit that
        // UI and do not go to the previous page
        // 2) otherwise, if the WebView has back page, then go to that page
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (recordView.getShowingFind()) {
                recordView.refreshActionBar();
                return true;
            }
            if (recordView.canGoBack()) {
                recordView.goBack();
                return true;
            }
        }

        // Any other key, or back with neither find UI nor page history, goes to the default key
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Initialize the contents of the Activity's standard options menu. 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        PropsLoader props = PropsLoader.getProperties(this);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // The write-record item is shown only for a super user, compared case-insensitively
        // against "true", or for a customer key with the "vt9n" prefix; otherwise it keeps the
        // visibility from the menu resource.
        if (props.getSuperUser().equalsIgnoreCase("true") || props.getCustomerKey().startsWith("vt9n")) {
            menu.findItem(R.id.action_write_record).setVisible(true);
        }

        Record rec = recordView.getRecord();
        boolean inFindMode = recordView.getShowingFind();

        // While find is showing, the search item is hidden; outside find mode it keeps the
        // visibility from the menu resource.
        if (inFindMode) {
            menu.findItem(R.id.action_search).setVisible(false);
        }

        // Find in page needs a loaded record, and the index item follows showIndexMenuItem, which
        // the button-room check sets.
        menu.findItem(R.id.action_find_in_page).setVisible((rec != null));
        menu.findItem(R.id.action_index).setVisible(showIndexMenuItem);

        return true;
    }

    /**
     * Handle event for selection of a menu option. 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up mirrors the back key: it closes find first, then steps back through the WebView
        // history, and only finishes the activity once there is no page to go back to.
        if (id == android.R.id.home) {
            if (recordView.getShowingFind()) {
                recordView.refreshActionBar();
            } else {
                if (recordView.canGoBack()) {
                    recordView.goBack();
                } else {
                    finish();
                }
            }
            return true;
        } else if (id == R.id.action_write_record) {
            // Writes the current record's HTML; reachable only when onCreateOptionsMenu made the
            // item visible.
            recordView.getRecord().writeHTML(getApplicationContext());
            return true;
        } else if (id == R.id.action_find_in_page) {
            recordView.showFindDialog();
            return true;
        } else if (id == R.id.action_index) {
            Record rec = recordView.getRecord();
            // A record that is not an IndexRecord gives -1 as category code; the index node is
            // always -1 and the last flag always false here.
            int catCode = (rec instanceof IndexRecord) ? ((IndexRecord) rec).getCatCode() : -1;
            goBackToIndex(this, catCode, -1, false);
            return true;
        } else if (id == R.id.action_search) {
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            // The record extra carries its own key name as its string value, not a Record object.
            intent.putExtra(IntentExtraField.record.name(), IntentExtraField.record.name());
            startActivityForResult(intent, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id must be a valid DialogType ordinal, or values()[id] throws
        // ArrayIndexOutOfBoundsException before the switch; only no_connection is built here and
        // every other type goes to the superclass.
        DialogType type = DialogType.values()[id];
        switch (type) {
            case no_connection:
                return getNoConnectionDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Handle change in the orientation of the screen, like from portrait to landscape mode.
     * If a dialog is showing, it is dismissed.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        // Only the dialog in the shared field is dismissed; fragment dialogs such as the grasp
        // form are not held there.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handle action bar for selected text within the record.
     * Note that this method is also called for the Find feature within the RecordView, so these
     * menu items need handling.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        // The menu is built only for an action mode that arrives while none is tracked, and never
        // for the find UI's mode, which keeps its own items.
        if (curActionMode == null) {
            if (!recordView.getShowingFind()) {
                curActionMode = actionModeStarted(this, glimpseSearcher, recordView, mode);
            }
        }
        super.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing the field lets the next selection build its menu again and keeps the delayed
        // finish in onContextualMenuItemClicked from touching a mode that has ended.
        curActionMode = null;
        super.onActionModeFinished(mode);
    }

    /**
     * Handle action bar for selected text within the record.
     * If glimpse is enabled, the selection is requested from the WebView and the menu is
     * set up once the glimpse search is done; otherwise the menu is set up right away.
     */
    public static ActionMode actionModeStarted (Activity activity, GlimpseSearcher gs, RecordView recordView,
                                        ActionMode mode) {
        if (gs != null) {
            // glimpse is enabled, so request the selected HTML for a search
            WebView wv = recordView.getWV();
            // The script calls the page's getHTMLOfSelection with 50 and reports the result
            // through a JavaScript alert prefixed 'ubglimpse:'; the mode is returned untouched and
            // its menu is filled later by glimpsePostSearchHandler.
            String jsCallForHTML = "javascript: alert('ubglimpse:' + JSON.stringify(getHTMLOfSelection(50)))";
            wv.loadUrl(jsCallForHTML);
        } else {
            // Without a searcher the menu is built right away with the glimpse item hidden.
            mode = actionModeStarted(activity, mode, false);
            if (mode != null) {
                // force redraw of selection in webview after rem the glimpse icon so the
                // text is visible
                mode.invalidateContentRect();
            }
        }
        return mode;
    }

    /**
     * Clears the mode's menu and inflates the selection actions, showing the note, full-text
     * search and Medline items only when each feature is available, while glimpse follows the
     * flag. A null mode or menu returns the mode unchanged with nothing built; any exception while
     * building is logged, keeping whatever was set before it.
     */
    public static ActionMode actionModeStarted (Context c, ActionMode mode, boolean enableGlimpse) {
        Menu opt_menu = null;
        if (mode != null) {
            opt_menu = mode.getMenu();
        }
        if (opt_menu != null) {
            opt_menu.clear();
            try {
                boolean notes = hasNotesResource(c);
                boolean fts = hasFulltextSearch();
                MenuInflater inflater = new MenuInflater(c);
                inflater.inflate(R.menu.rec_view_action, opt_menu);
                opt_menu.findItem(R.id.action_glimpse).setVisible(enableGlimpse);
                opt_menu.findItem(R.id.action_note).setVisible(notes);
                opt_menu.findItem(R.id.action_fts).setVisible(fts);
                boolean medlvis = (new MedlineCategory(c)).getMedlineEnabled();
                opt_menu.findItem(R.id.action_medlsearch).setVisible(medlvis);
            } catch (Exception e) {
                Log.e(TAG, "onActionModeStarted() -> " + e.getMessage());
            }
        }
        return mode;
    }

    /**
     * Handle action bar selected item in record.
     * @param item the selected menu item
     */
    public void onContextualMenuItemClicked(MenuItem item) {
        // Each text action runs a script in the WebView that reports its result through a
        // JavaScript alert whose prefix (ubcopy, ubnote, fts, medlsearch) names the action;
        // glimpse instead opens the dialog for the search already run.
        WebView wv = recordView.getWV();
        switch(item.getItemId()) {
            case R.id.action_copy:
                wv.loadUrl("javascript: alert('ubcopy:' + JSON.stringify(getTextForCopying()))");
                break;
            case R.id.action_note:
                wv.loadUrl("javascript: alert('ubnote:' + JSON.stringify(getHTMLOfSelection(50)))");
                break;
            case R.id.action_fts:
                wv.loadUrl("javascript: alert('fts:' + window.getSelection().toString())");
                break;
            case R.id.action_medlsearch:
                wv.loadUrl("javascript: alert('medlsearch:' + window.getSelection().toString())");
                break;
            case R.id.action_glimpse:
                showGlimpseDialog();
                break;
            default:
                break;
        }

        // finish the action mode shortly after the click
        final Handler selectHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (curActionMode != null) {
                    curActionMode.finish();
                }
                return false;
            }
        });
        selectHandler.sendEmptyMessageDelayed(0, 50);
    }

    /**
     * Handles a navigation event from the record's WebView. It takes as
     * parameters anything it needs, so it can be used from other activities too.
     * @param act FragmentActivity
     * @param data Bundle
     * @param curRec Record
     * @param cat_code int
     * @param index_node int
     * @param showMediaDialogHandler receives the audio media url
     * @return true if the event was handled
     */
    public static boolean handleRecNavigation(FragmentActivity act, Bundle data, Record curRec, int cat_code, int index_node,
                                              Handler showMediaDialogHandler) {
        boolean handled = false;
        // The popup type picks the first branch; every other type falls into default, which tries
        // bundle keys in a fixed order: image link, Medline link, buy action, open-index flag, web
        // links, mailto, phone, favorite added. The first key present wins and the rest are not
        // read.
        RecPopupViews.RecPopupViewType pvt = RecPopupViews.getPopupViewType (data);

        switch (pvt) {
            case audio_media_player:
                // show the media dialog
                handled = true;
                // Audio counts as handled even with no handler, in which case nothing is shown.
                if (showMediaDialogHandler != null) {
                    String url = data.getString(RecordView.BundleKey.AUDIO_MEDIA_URL.name());
                    Message msg = new Message();
                    msg.obj = url;
                    showMediaDialogHandler.sendMessage(msg);
                }
                break;

            case video_media_player:
                // open the video player activity
                handled = true;
                // Video opens VideoActivity with the URL and the current record, without asking
                // for a result.
                Intent intent = new Intent();
                intent.setClass (act, VideoActivity.class);
                intent.putExtra (IntentExtraField.url.name (),
                        data.getString (RecordView.BundleKey.VIDEO_MEDIA_URL.name()));
                intent.putExtra (IntentExtraField.record.name (), curRec);

                act.startActivity(intent);
                break;

            default:
                // The image link info is read by position: elements 0 and 2 go to createImage,
                // element 1 is the resource id as a decimal string, and element 2's ending picks
                // the viewer, so the array needs at least three entries.
                String[] imageToZoom = data.getStringArray(RecordView.BundleKey.IMAGE_LINK_INFO.name());
                if (imageToZoom != null) {
                    String ext = imageToZoom[2];
                    // The ending check is case-sensitive for each listed form: ".pdf" and ".PDF"
                    // match, but ".Pdf" does not and goes to ImageActivity.
                    if (ext.endsWith(".pdf") || ext.endsWith(".PDF") ||
                            ext.endsWith(".dxf") || ext.endsWith(".DXF") ||
                            ext.endsWith(".dwg") || ext.endsWith(".DWG")) {
                        StringBuilder sb = new StringBuilder();
                        String extCode = imageToZoom[1];
                        int resourceId;
                        try {
                            // A non-numeric resource id logs every element in brackets, for
                            // example [a][b][c], and returns false without launching anything.
                            resourceId = Integer.parseInt(extCode);
                        } catch (NumberFormatException nfe) {
                            String errStr = "";
                            for (String x : imageToZoom) {
                                errStr += "[" + x + "]";
                            }
                            Log.e("ub", "RecordActivity: could not display image: " + errStr);
                            return false;
                        }
                        // The resource bundle for that id yields the file that launchPDF or
                        // launchCAD then shares.
                        ResourceBundle rb = ResourceBundle.getResourceBundle(act, resourceId);
                        File file = rb.createImage(act, imageToZoom[0], extCode, imageToZoom[2], sb).getImageFile();

                        if (ext.endsWith(".pdf") || ext.endsWith(".PDF")) {
                            launchPDF(act, file, curRec);
                        } else {
                            launchCAD(act, file, curRec);
                        }

                        handled = true;
                    } else {
                        Intent imIntent = new Intent();
                        imIntent.setClass(act, ImageActivity.class);
                        imIntent.putExtra(IntentExtraField.image_link_info.name(), imageToZoom);
                        // TODO: could be more efficient by not passing the record since this activity
                        // is just displaying an image and doesn't need record data
                        imIntent.putExtra(IntentExtraField.record.name(), curRec);

                        // ImageActivity is started for a result with request code 0, which reaches
                        // the launching activity's onActivityResult.
                        act.startActivityForResult(imIntent, 0);
                        handled = true;
                    }

                } else {
                    String medline = data.getString(RecordView.BundleKey.MEDLINE_LINK.name());

                    // A Medline link counts as handled even when Medline is off or the citation
                    // fails to parse; then nothing opens, and a parse failure only prints its
                    // stack trace.
                    if (medline != null) {

                        try {
                            MedlineCategory medcat = new MedlineCategory(act);
                            if (medcat.getMedlineEnabled()) {
                                Citation citation = new Citation(medline);
                                openMedlineActivity(act, medcat, citation);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        handled = true;

                    } else {
                        InAppAction buyAction = data.getParcelable(RecordView.BundleKey.BUY_ACTION.name());
                        if (buyAction != null) {
                            // A buy action ends this screen with RESULT_FIRST_USER and hands the
                            // action back to the caller in the iap_buy extra.
                            intent = new Intent();
                            intent.putExtra(IntentExtraField.iap_buy.name(), buyAction);
                            act.setResult(Activity.RESULT_FIRST_USER, intent);
                            act.finish();
                            handled = true;
                        } else {
                            // The index opens at cat_code and index_node, which navigationHandler
                            // takes from the message's arg1 and arg2; tab mode picks the combined
                            // index-and-record screen.
                            boolean openIndex = data.getBoolean(RecordView.BundleKey.OPEN_INDEX.name(), false);
                            if (openIndex) {
                                ContentCategory cc = CategoriesDB.getCategoriesDB(act)
                                        .getCategory(act, cat_code);
                                intent = new Intent();
                                intent.setClass(act, UBActivity.getTabMode() ?
                                        IndexAndRecActivity.class : IndexActivity.class);
                                intent.putExtra(IntentExtraField.category.name(), cc);
                                intent.putExtra(IntentExtraField.index_node.name(), index_node);
                                act.startActivityForResult(intent, 0);
                                handled = true;
                            } else {
                                String webLink = data.getString(RecordView.BundleKey.WEB_LINK.name());
                                String internalWebLink = data.getString(RecordView.BundleKey.INTERNAL_WEB_LINK.name());
                                // An external web link goes to the device browser; an internal one
                                // is launched as a PDF when launchIfPDF accepts it, else shown in
                                // a web dialog.
                                if (webLink != null || internalWebLink != null) {
                                    if (webLink != null) {
                                        UBUrl.launchInDeviceBrowser(act, webLink);
                                    } else {
                                        // see if this is a PDF
                                        if (!UBUrl.launchIfPDF(act, internalWebLink, false)) {
                                            // not a PDF, show it in a web dialog
                                            showWebDialog(act, internalWebLink, null, false, null, false, false, null);
                                        }
                                    }
                                    handled = true;

                                } else {
                                    String mailto = data.getString(RecordView.BundleKey.MAILTO.name());
                                    if (mailto != null) {
                                        emailLaunch(mailto, act);
                                        handled = true;
                                    } else {
                                        String phone = data.getString(RecordView.BundleKey.PHONE.name());
                                        if (phone != null) {
                                            phoneLaunch(phone, act);
                                            handled = true;

                                        } else {
                                            String added = data.getString(RecordView.BundleKey.FAVORITE_ADDED.name());
                                            if (added != null) {
                                                // The toast appends one of two messages to the added
                                                // item's name, picked by whether the creator id
                                                // equals "CQfd".
                                                Toast toast = Toast.makeText(act,
                                                        added + " " + act.getString(
                                                                PropsLoader.getCreatorId(act).equals("CQfd") ?
                                                                        R.string.added_to_favs_msg_cqfd :
                                                                        R.string.added_to_favs_msg_default),
                                                        Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                handled = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            // Processing counts as handled, so navigationHandler does not treat the message as a
            // finished record load.
            case processing_data:
                // background processing of record data is happening
                handled = true;
                break;
        }

        // False means none of the keys matched, or the resource id could not be parsed.
        return handled;
    }

    /**
     * If not in tab mode and there's not enough room for the record buttons,
     * the index button is hidden and shown as a menu item instead.
     */
    private void moveSomeRecButtonsIfNoRoom() {
        LinearLayout ll = (LinearLayout) findViewById (R.id.rec_buttons_ll);

        // Nothing changes in tab mode, or when the display metrics are missing or xdpi is not
        // positive.
        boolean tab = getTabMode();
        boolean moveIndexButton = false;
        if (!tab) {
            // move the index button to the overflow menu when the buttons don't fit
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (metrics != null) {
                float xdpi = metrics.xdpi;
                if (xdpi > 0) {
                    LinearLayout bll = ll.findViewById(R.id.rec_buttons_inner_ll);
                    if (ll != null && bll != null) {
                        // totalW adds up, in dp, each visible button of the inner row; hidden and
                        // gone buttons take no space.
                        int totalW = 0;
                        int llWidth = ll.getWidth();
                        ViewGroup.MarginLayoutParams bllParams = (ViewGroup.MarginLayoutParams) bll.getLayoutParams();
                        int rightMargin = bllParams.rightMargin;
                        // This is the row width less the inner layout's right margin. For example,
                        // a 720 px row with margin 0 at xdpi 320 gives 360 dp. Visible buttons
                        // summing to 380 dp would then move the index button.
                        int totalWNoMargin = llWidth - rightMargin;

                        int totalWNoMarginDp = pxToDp(totalWNoMargin, xdpi, DisplayMetrics.DENSITY_DEFAULT);
                        Log.i("jjjscr", "bottomButtonsLLW: " + totalWNoMarginDp);

                        View child;
                        int visibility;
                        int len = bll.getChildCount();
                        for (int i = 0; i < len; ++i) {
                            child = bll.getChildAt(i);
                            visibility = child.getVisibility();
                            if (visibility == View.VISIBLE) {
                                int childW = child.getWidth();
                                int childWDp = pxToDp(childW, xdpi, DisplayMetrics.DENSITY_DEFAULT);
                                totalW += childWDp;
                                Log.i("jjjscr", " i: " + i + ", totalWidth: " + totalW);
                            }
                        }

                        // add the extra h button
                        Button hb = ll.findViewById(R.id.home_b);
                        if (hb != null) {
                            ViewGroup.MarginLayoutParams hbParams = (ViewGroup.MarginLayoutParams) hb.getLayoutParams();
                            int hbLeftMargin = hbParams.leftMargin;
                            // The home button's width and its left margin are summed in pixels and
                            // converted to dp as one value.
                            totalW += pxToDp((hb.getWidth() + hbLeftMargin), xdpi, DisplayMetrics.DENSITY_DEFAULT);
                            Log.i("jjjscr", " i: h, totalWidth: " + totalW);
                        }

                        // Only a strictly wider row moves the button; an exact fit keeps it.
                        if (totalW > totalWNoMarginDp) {
                            moveIndexButton = true;
                        }
                    }

                    Log.i("jjjscr", "moveIndexButton: " + moveIndexButton);

                    // The index button is only ever hidden here, and invalidateOptionsMenu
                    // rebuilds the menu so the index item appears in its place.
                    if (moveIndexButton) {
                        Button ib = (Button) ll.findViewById (R.id.index_b);
                        if (ib != null) {
                            ib.setVisibility (View.GONE);
                        }

                        showIndexMenuItem = true;
                        invalidateOptionsMenu();
                    }
                }
            }
        }
    }

    /**
     * Converts pixels to dp using the horizontal dpi, not densityDpi: 100 px at xdpi 240 with the
     * 160 default gives 100 / 1.5 = 66.7, rounded to 67. The division is in float, and the caller
     * checks that xdpi is positive first.
     */
    public int pxToDp (int px, float xdpi, float normalizedDpi) {
        return Math.round (px/(xdpi/normalizedDpi));
    }

    /**
     * Toggles the sections dialog, dismissing it when showing and showing it otherwise;
     * dataLoadedHandler always runs setupSectionsDialog first, which leaves a new hidden dialog,
     * so from there this shows it.
     */
    private void showSectionsDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    /**
     * Builds the sections dialog from sectionsIndexAdapter and the activity's category, cast to
     * ContentCategory, and leaves it hidden for showSectionsDialog; section clicks in the view go
     * to updateSectionsIndexHandler.
     */
    private void setupSectionsDialog(ArrayList<IndexRecordSection> irsList) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this, R.style.DialogSlideAnim);
        siv = new SectionsIndexView(this, sectionsIndexAdapter, updateSectionsIndexHandler, (ContentCategory) cat, updateSectionsIndexHandler);
        dialog.setContentView(siv);
        dialog.setTitle(getString(R.string.sections));
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics met = getDisplayMetrics(this);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is capped at three inches' worth of pixels and at the screen height less 40
        // px: densityDpi 320 on a 1280 px screen gives min(960, 1240) = 960, and on an 800 px
        // screen 760.
        int max = (3 * met.densityDpi);
        wlp.height = Math.min (max, (met.heightPixels - 40));
        wlp.gravity = Gravity.BOTTOM;
        wlp.dimAmount = 0.5f;
        // Assigning flags replaces any the window had, leaving only the dim, so the screen behind
        // shows at half brightness.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
    }

    private void showGraspFormDialog() {

        // tracking
        UBAndroid ub = (UBAndroid) getApplication();
        // The icon click is logged before the form is built.
        ub.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.grasp, "action", "grasp-record-iconclick",
                getClass().getSimpleName(), "");

        FragmentManager fm = getSupportFragmentManager();
        // This requires the current record to be an IndexRecord, or the cast throws. A record
        // without sections gives the form an empty section list.
        IndexRecord ir = (IndexRecord)recordView.getRecord();
        IndexRecordSection irs = ir.getSections(this);
        // The form gets the record's category code, record code and anchor, plus the flattened
        // section list.
        GraspRecordFormFrag.newInstance("Grasp", recordView.getRecord().getCatCode(),
                recordView.getRecordCode(), recordView.getRecord().getAnchor(), irs == null ? new ArrayList<IndexRecordSection>() : irs.flatten())
                .show(fm, "fragment_grasp_form_dialog");
    }

    /**
     * Lists the crosslinked records in a bottom dialog sized like the sections dialog, but without
     * dimming.
     */
    private void showCrosslinksDialog(ArrayList<Parcelable> crosslinks) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this, R.style.DialogSlideAnim);
        LinearLayout ll = (LinearLayout)this.getLayoutInflater().inflate(R.layout.crosslinks_ll, null);
        ListView lv = ll.findViewById(R.id.crosslinks_lv);
        RecordListModel model = new RecordListModel(this);
        model.setRecs(crosslinks);
        lv.setAdapter(model);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = RecordActivity.this;
                Record rec = (Record) ((RecordListModel) parent.getAdapter()).getItem(position);
                // A Medline-search record opens the search through handleSearchDBClick; any other
                // record replaces the one in this view.
                if (rec instanceof IndexRecord && ((IndexRecord) rec).getIsMedlineSearchRec()) {
                    IndexRecord ir = ((IndexRecord) rec);
                    // launch the medline search fragment
                    RecordViewClient.handleSearchDBClick(ir.getUrl(), activity);
                } else {
                    recordView.setRecord(rec);
                    // The crosslinks skill is recorded only the first time, as isSkillCompleted
                    // reports.
                    if (!AppSkillsManager.isSkillCompleted(activity, UBAppSkill.SkillType.crosslinks.name())) {
                        AppSkillsManager.recordSkill(activity, UBAppSkill.SkillType.crosslinks.name());
                    }

                    // ub event tracking
                    UBAndroid ub = (UBAndroid) activity.getApplication();
                    ub.logFirebaseAnalyticsEventMultiParam(UBAndroid.AnalyticsView.crosslink_click,
                            new String[]{"link_text", "link_category"},
                            new String[]{rec.getTitle(activity), rec.getCategory(activity).getName()},
                            activity.getClass().getSimpleName(), null);
                }
                // The dialog is dismissed after either branch, reading the shared field at click
                // time.
                dialog.dismiss();
            }

        });
        dialog.setContentView(ll);
        dialog.setTitle(R.string.crosslinks);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        DisplayMetrics met = getDisplayMetrics(this);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        int max = (3 * met.densityDpi);
        wlp.height = Math.min (max, (met.heightPixels - 40));
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.show();
    }

    /**
     * Opens a bottom dialog as wide as the screen and only as tall as its contents while web data
     * loads, keeping its layout in webDataDialogRL; populateWebDataDialogWithAssistData fills it
     * later when dataLoadedHandler receives assist JSON.
     */
    private void showWebDataDialog (Activity act) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(act, R.style.DialogSlideAnim);
        dialog.setTitle(R.string.assist_dialog_title);
        webDataDialogRL = (RelativeLayout)getLayoutInflater().inflate(R.layout.web_data_dialog_rl, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(webDataDialogRL);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        dialog.show();
    }

    public static void populateWebDataDialogWithAssistData(final Activity activity,
                                                            final Dialog dialog,
                                                            RelativeLayout webDataDialogRL,
                                                            String assistDataAsJSON,
                                                            final String baseUrlExtra,
                                                            final int creatorId, final int recordNum) {
        // Static so other screens can fill a web-data dialog of the same layout; a null layout
        // does nothing, and the assist text must not be null, which dataLoadedHandler checks
        // before calling.
        if (webDataDialogRL != null) {
            ProgressBar pb = webDataDialogRL.findViewById(R.id.pb);
            ListView lv = webDataDialogRL.findViewById(R.id.lv);
            TextView tv = webDataDialogRL.findViewById(R.id.error_message_tv);
            pb.setVisibility(View.GONE);
            final String prefix = "Error: ";
            // Text starting with "Error: " is a message, not JSON: for "Error: no network" the
            // view shows "no network" and hides the list.
            if (assistDataAsJSON.startsWith(prefix)) {
                lv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(assistDataAsJSON.substring(prefix.length()));
            } else {
                lv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);

                // now, show listview of actions
                try {
                    AssistListAdapter ala = new AssistListAdapter(activity, assistDataAsJSON);
                    // Valid JSON that yields no items shows the no_assist_data text instead of an
                    // empty list.
                    if (ala.getCount() == 0) {
                        lv.setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(activity.getString(R.string.no_assist_data));
                    } else {

                        lv.setAdapter(ala);
                        lv.setOnItemClickListener (new AdapterView.OnItemClickListener() {
		                    @Override
		                    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		                    	AssistListAdapter ala = (AssistListAdapter) parent.getAdapter();
		                    	AssistListAdapter.AssistListItem ali = (AssistListAdapter.AssistListItem) ala.getItem (position);

		                    	// A tapped item builds its URL from the base extra, creator id and
		                    	// record number, then opens WebActivity with an app bar, back
		                    	// arrow and done button, using request code 1; the dialog is
		                    	// dismissed even when the item is null.
		                    	if (ali != null) {
					                String assistUrl = ali.buildUrl(activity, baseUrlExtra, creatorId, recordNum);
                                    Intent intent = new Intent();
                                    intent.setClass(activity, WebActivity.class);
                                    intent.putExtra(IntentExtraField.url.name (), assistUrl);
                                    intent.putExtra(IntentExtraField.use_app_bar.name(), true);
                                    intent.putExtra(IntentExtraField.app_bar_title.name(), activity.getString(R.string.assist_web_view_top_title));
                                    intent.putExtra(IntentExtraField.use_back_arrow.name(), true);
                                    intent.putExtra(IntentExtraField.use_done_button.name(), true);
                                    intent.putExtra(UBActivity.IntentExtraField.done_button_text.name(), activity.getString(R.string.done));
                                    activity.startActivityForResult (intent, 1);
				                }
								dialog.dismiss();
                        	}
                        });

                    }
                } catch (JSONException je) {
                    // Unparseable JSON shows the parser's message in place of the list.
                    lv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(je.getMessage());
                }
            }
        }
    }

    /**
     * Show the media player dialog.
     * @param mediaUrl the media to play
     */
    private void showMediaDialog(String mediaUrl) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Needs a current record with a category, since the category version and record id go to
        // MediaView along with the category code.
        Record rec = recordView.getRecord();
        int catCode = rec.getCatCode();
        int catVersion = rec.getCategory(this).getVersion();
        MediaView mv = new MediaView(this, mediaUrl, catCode, catVersion, rec.id);
        dialog = new Dialog(this, R.style.no_heading_dialog_style);
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mv.getMediaPlayerRL());
        // requestWindowFeature comes before setContentView, which the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frameLayout);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.5f;
        // Assigning flags replaces the window's existing ones with just layout-without-limits and
        // dim-behind.
        wlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
            WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final MediaView mediaView = mv;
        // The player stops on any dismissal, whether by a tap outside, back, rotation or another
        // dialog replacing this one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// stop the media player when the dialog is dismissed
				mediaView.stop();
			}
		});
        dialog.show();
    }

    /**
     * show the GLimpse popup if that feature is enabled.
     */
    private void showGlimpseDialog() {
        // Replaces the shared dialog with a large-style one and fills it from the searcher; with
        // no searcher the new dialog is never shown.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this, R.style.large_dialog_style);
        showGlimpseDialog(this, glimpseSearcher, dialog);
    }

    /**
     * Puts the searcher's glimpse web view in the given dialog without a title, shows it, then
     * logs a glimpse view event with the search text; does nothing when the activity or searcher
     * is null.
     */
    public static void showGlimpseDialog(Activity activity, GlimpseSearcher gs, Dialog dialog) {
        if( (null != activity) && (null != gs)) {

            LinearLayout glimpseWVLL = gs.loadGlimpseWebView();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView (glimpseWVLL);
            dialog.setCanceledOnTouchOutside (true);
            dialog.show();
            // event tracking
            UBAndroid ub = (UBAndroid)activity.getApplication();
            String act = (activity == null) ? "" : activity.getClass().getSimpleName();
            ub.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.glimpse_view, null, "displayed", act, "glimpse search, text:" + gs.getSearchText());
        }

    }

    /**
     * Opens the file in an external PDF viewer through the app's FileProvider, whose authority is
     * the package name plus ".provider"; NEW_TASK lets a non-activity Context start it, and the
     * read grant lets the viewer open the content URI.
     */
    public static void launchPDF(Context c, File file, Record rec) {
        // the file is shared through a content provider
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no matching app, a chooser titled "Open File" is started instead.
            c.startActivity(Intent.createChooser(intent, "Open File"));
        }

        // increment media stat
        Statistics stats = new Statistics();
        // The stat name is the file name without its last extension: "atlas.v2.pdf" gives
        // "atlas.v2", and a name with no dot is kept whole.
        String fn = file.getName();
        int dotIdx = fn.lastIndexOf('.');
        String ubFileName = (dotIdx != -1) ? fn.substring(0, dotIdx) : fn;
        if (rec != null) {
            int cat_code = rec.getCatCode();
            Category cat = rec.getCategory(c);
            int cat_ver = cat.getVersion();
            int ubId = rec.id;
            stats.incrementMediaStat(c, cat_code, cat_ver, ubId, Statistics.MediaType.pdf.name(),
                    ubFileName);
        } else {
            // Without a record, category code, version and id are all logged as -1.
            stats.incrementMediaStat(c, -1, -1, -1, Statistics.MediaType.pdf.name(),
                    ubFileName);
        }
    }

    /**
     * Picks the MIME type from the URI ending, compared in lower case, so ".DXF" and ".dxf" both
     * give image/vnd.dxf and ".dwg" gives image/vnd.dwg. The stat type starts as dxf and becomes
     * dwg only for a ".dwg" URI; any other ending leaves the intent with no data or type.
     */
    public static void launchCAD(Context c, File file, Record rec) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file).toString();
        Statistics.MediaType mt = Statistics.MediaType.dxf;
        if (url.toLowerCase().endsWith(".dxf")) {
            intent.setDataAndType(FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file), "image/vnd.dxf");
            mt = Statistics.MediaType.dxf;
        } else if (url.toLowerCase().endsWith(".dwg")) {
            intent.setDataAndType(FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file), "image/vnd.dwg");
            mt = Statistics.MediaType.dwg;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            c.startActivity(Intent.createChooser(intent, "Open File"));
        }

        // increment media stat
        Statistics stats = new Statistics();
        // Stats are written after the launch attempt, naming the file the same way as launchPDF.
        String fn = file.getName();
        int dotIdx = fn.lastIndexOf('.');
        String ubFileName = (dotIdx != -1) ? fn.substring(0, dotIdx) : fn;
        if (rec != null) {
            int cat_code = rec.getCatCode();
            Category cat = rec.getCategory(c);
            int cat_ver = cat.getVersion();
            int ubId = rec.id;
            stats.incrementMediaStat(c, cat_code, cat_ver, ubId, mt.name(), ubFileName);
        } else {
            stats.incrementMediaStat(c, -1, -1, -1, mt.name(), ubFileName);
        }

    }

    /**
     * The Handler is used as a callback required by the RecordView, which loads the contents
     * of the record in a separate thread. It handles the navigation from the WebView.
     */
    private Handler navigationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            // rec is null when no RecordView exists yet.
            Record rec = (recordView != null) ? recordView.getRecord() : null;

            if (data != null) {
                // arg1 doubles as a flag here: with PROCESSING_DATA set, 1 opens the web-data
                // dialog, and the same arg1 is then passed as the category code to
                // handleRecNavigation.
                if (data.getBoolean (RecordView.BundleKey.PROCESSING_DATA.name())) {
                    if (msg.arg1 == 1) {
                        // the user will need to wait while the web data is retrieved
                        showWebDataDialog(activity);
                    }
                }
            }

            // Audio URLs come back through a new one-off handler that opens the media dialog.
            boolean handled = handleRecNavigation (RecordActivity.this, data, rec, msg.arg1, msg.arg2, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String mediaUrl = (String) msg.obj;
                    showMediaDialog(mediaUrl);
                    return false;
                }
            }));

            // An unhandled message is taken as a record event: msg.obj becomes the record, and the
            // button row is measured again.
            if (!handled) {
                rec = (Record)msg.obj;
                moveSomeRecButtonsIfNoRoom();
                // A glimpse link first closes whatever dialog is showing.
                if (data.getBoolean (RecordView.BundleKey.GLIMPSE_LINK.name())) {
                    if ((null != dialog) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Only search and glimpse links replace the displayed record with msg.obj; other
                // unhandled messages leave it as is.
                if (data.getBoolean(RecordView.BundleKey.SEARCH_LINK.name()) || data.getBoolean(RecordView.BundleKey.GLIMPSE_LINK.name())) {
                    recordView.setRecord(rec);
                }
            }
            return false;
        }
    });

    /**
     * Called with loaded section data, which is shown in the sections Dialog.
     * Or, it could contain crosslinks or assist data.
     */
    private Handler dataLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            IndexRecordSection irs = data.getParcelable(RecordView.BundleKey.SECTIONS_ARRAY.name());
            // Sections take priority: when present, the sections dialog is rebuilt and shown, and
            // the method returns without looking at assist data.
            if (irs != null) {
                ArrayList<IndexRecordSection> irsList = irs.flatten();
                setupSectionsDialog(irsList);
                showSectionsDialog();
                return false;
            } else {
                // Crosslinks do not return early, so the same message may also carry assist data.
                ArrayList<Parcelable> crosslinks = data.getParcelableArrayList(RecordView.BundleKey.CROSSLINKS_ARRAY.name());
                if (crosslinks != null) {
                    showCrosslinksDialog(crosslinks);
                }
            }
            String assistDataJSON = data.getString(RecordView.BundleKey.ASSISTS_FOR_REC_JSON.name());
            if (assistDataJSON != null) {
                // fill the web data dialog with the assist data
                String baseUrlExtra = (String) msg.obj;
                int creatorId = msg.arg1;
                int recordNum = msg.arg2;
                populateWebDataDialogWithAssistData(activity, dialog, webDataDialogRL, assistDataJSON, baseUrlExtra,
                        creatorId, recordNum);
            }
            return false;
        }
    });

    /**
     * Passed to RecordView; every message is accepted and ignored.
     */
    private Handler updateNotesHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    private Handler updateActionBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Sets the toolbar title from msg.obj, falling back to the literal "Title" when obj is
            // null.
            String title = (String)msg.obj;
            if (title != null) {
                getSupportActionBar().setTitle(title);
            } else {
                getSupportActionBar().setTitle("Title");
            }
            return false;
        }
    });

    /**
     * Handles a section click. The msg is the section anchor string; if arg1 is 1,
     * the click came from the Sections Dialog, which is then dismissed.
     */
    private Handler updateSectionsIndexHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String section = (String)msg.obj;
            Log.i("RecordActivity", "updateSectionsIndexHandler, section: " + section);
            boolean dismissDialog = (msg.arg1 == 1);
            // The record view gets the section even when no sections dialog is open.
            if (recordView != null) {
                recordView.setSection (section);

                if (dismissDialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                if (siv != null) {
                    try {
                        // "page" is stripped before the view update, so "page12" becomes "12"; a
                        // NumberFormatException during the update is logged and the section change
                        // still stands.
                        String anchor = section.replaceAll("page", "");
                        siv.updateView(anchor);
                    } catch (NumberFormatException nfe) {
                        Log.e(TAG, "" + nfe.getMessage());
                    }
                }
            }
            return false;
        }
    });

    private Handler updateSectionsIndexNewRecord = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be an IndexRecord, or the cast throws.
            IndexRecord ir = (IndexRecord)msg.obj;
            IndexRecordSection irs = ir.getSections(activity);
            // A record without sections leaves the current list unchanged. The first sectioned
            // record after one without an adapter creates it.
            if (irs == null) {
                return false;
            }
            // A new adapter takes the record's own category, unlike onCreate, which uses the
            // activity's; an existing one is refreshed in place, so an open SectionsIndexView
            // keeps using the same adapter.
            if (sectionsIndexAdapter == null)
                sectionsIndexAdapter = new SectionsIndexAdapter(activity, irs.flatten(), ir.getCategory(activity));
            else
                sectionsIndexAdapter.refreshData(irs.flatten());
            return false;
        }
    });

    private Handler medlSearchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Opens the Medline search screen with the text in msg.obj.
            String search = (String) msg.obj;
            MedlSearchFrag.openMedlActivityWithSearchStr(RecordActivity.this, search);
            return false;
        }
    });

    private Handler graspDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Opens the grasp form for the current record whenever the record view asks.
            showGraspFormDialog();
            return false;
        }
    });

    /**
     * Starts a glimpse search for the selected text.
     */
    private Handler glimpseEnableHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String searchTerm = (String) msg.obj;
            // Without a searcher the term is dropped and no menu is built for this selection; with
            // one, searchThreaded reports to glimpsePostSearchHandler.
            if (glimpseSearcher != null) {
                glimpseSearcher.searchThreaded(glimpsePostSearchHandler, searchTerm);
            }
            return false;
        }
    });

    /**
     * Sets up the action mode menu once the glimpse search is done.
     */
    private Handler glimpsePostSearchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean enableGlimpse = false;
            IndexRecord ir = (IndexRecord) msg.obj;
            // A null record leaves glimpse hidden; a record is stored on the searcher for
            // showGlimpseDialog to use.
            if (ir != null) {
                enableGlimpse = true;
                glimpseSearcher.setIR(ir);
            }
            // The menu goes on the tracked mode; if the selection has already ended, curActionMode
            // is null and nothing is built.
            curActionMode = actionModeStarted (RecordActivity.this, curActionMode, enableGlimpse);
            if (curActionMode != null) {
                curActionMode.invalidateContentRect();
            }
            return false;
        }
    });

    private Handler fulltextSearchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Opens SearchActivity for a result with the terms, then stores the terms in the
            // search history.
            String searchTerms = (String) msg.obj;
            Intent intent = new Intent();
            intent.setClass(RecordActivity.this, SearchActivity.class);
            intent.putExtra(IntentExtraField.search_data.name(), searchTerms);
            startActivityForResult(intent, 0);

            // write search term to SearchHistoryDB
            SearchHistoryDB searchHistoryDB = SearchHistoryDB.getInstance(RecordActivity.this);
            searchHistoryDB.addSearchTerm(searchTerms);
            return false;
        }
    });

}
