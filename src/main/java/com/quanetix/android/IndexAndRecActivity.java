/*
 * Runs the screen that pairs an index panel with a record view, choosing what to show from the
 * launching intent and then reacting to user actions through Handler callbacks. onCreate reads a
 * record, category or favorites/history/notes choice from the extras and sends web, Grasp and
 * drug-interaction categories to other screens. Otherwise init builds the layout, IndexPanel and
 * RecordViewTablet, and update fills the panel for the category. The Handler fields are created
 * with the instance, before onCreate, and init passes them to the panel and record view;
 * navigation, loaded data, clicks and section changes come back through them and update the shared
 * category and isSections, stayInCategory and isDefaultRecord flags.
 */
package com.quanetix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.quanetix.android.alerts.AppSkillsManager;
import com.quanetix.android.alerts.UBAppSkill;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.DrugInteractionsCategory;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.JournalCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.category.SectionsIndexCategory;
import com.quanetix.android.category.WebCategory;
import com.quanetix.android.dif.DIFActivity;
import com.quanetix.android.drawer.NavDrawer;
import com.quanetix.android.flashcards.GraspRecordFormFrag;
import com.quanetix.android.glimpse.GlimpseSearcher;
import com.quanetix.android.images.CatIcon;
import com.quanetix.android.medline.MedlSearchFrag;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.model.RecordListModel;
import com.quanetix.android.model.SectionsIndexAdapter;
import com.quanetix.android.notes.NotesActivity;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.record.Journal;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.resource.ResourceRec;
import com.quanetix.android.search.SearchHistoryDB;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.UBUrl;
import com.quanetix.android.view.BadgeDrawerToggle;
import com.quanetix.android.view.FavsAndHistoryView;
import com.quanetix.android.view.GraspNewStudyView;
import com.quanetix.android.view.InAppWebView;
import com.quanetix.android.view.IndexPanel;
import com.quanetix.android.view.IndexView;
import com.quanetix.android.view.JournalsView;
import com.quanetix.android.view.MediaView;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.RecordViewTablet;
import com.quanetix.android.view.SearchView;

import java.util.ArrayList;

public class IndexAndRecActivity extends UBActivity {

	private final String TAG = "IndexAndRecActivity";
	/**
	 * Alias for the activity, used inside the anonymous Handler callbacks where 'this' would be
	 * the callback object.
	 */
	private Context c = this;
	/**
	 * Container that holds indexPanel; it is looked up again after each setContentView because the
	 * layout is replaced on rotation.
	 */
	private RelativeLayout indexRL = null;
	private IndexPanel indexPanel = null;
	/**
	 * Created once in init and kept across configuration changes, where only its view group is
	 * swapped through setNewRecordViewGroup.
	 */
	private RecordViewTablet recordView = null;
	private GraspNewStudyView graspStudyView = null;
	private Button backButton = null, forwardButton = null;
	/**
	 * Current category; read by showSectionsIndex, which casts it to ContentCategory, and by the
	 * up-button and back-button logic.
	 */
	private Category category = null;
	private GlimpseSearcher glimpseSearcher = null;
	private Dialog glimpseDialog = null;
	/**
	 * Set by index and favorites clicks just before a record is shown; navigationHandler then
	 * passes null to update so the panel keeps its content, and resets this to false after one
	 * use.
	 */
	private boolean stayInCategory = false;
	private SearchView searchView = null;
	/**
	 * When true, the back/forward menu items are left hidden and the up button finishes the
	 * activity.
	 */
	private boolean isGrasp = false;
	/**
	 * True when the activity was opened on favorites, history or notes; the up button then
	 * finishes instead of stepping back in the panel.
	 */
	private boolean isFavs = false;
	/**
	 * When true, navigationHandler rebuilds an IndexRecord from the record's URL and tries to show
	 * its sections index.
	 */
	private boolean showSpecificRecord = false;
	/**
	 * True while the panel shows a record's sections index; the up button leaves that view before
	 * doing anything else.
	 */
	private boolean isSections = false;
	/**
	 * True when the record was chosen as the category's default; showSectionsIndex skips the
	 * sections index once and then clears it.
	 */
	private boolean isDefaultRecord = false;
	/**
	 * Content view of webDataDialog; both are created by showWebDataDialog and later filled by
	 * dataLoadedHandler when assist JSON arrives.
	 */
	private RelativeLayout webDataDialogRL = null; 
	private Dialog webDataDialog = null;
	/**
	 * The text-selection action mode adopted from onActionModeStarted; cleared in
	 * onActionModeFinished so only one is tracked at a time.
	 */
	private ActionMode curActionMode = null;
	private NavDrawer drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// only allow landscape if this is a big screen
		if (!UBActivity.getTabMode())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		drawer = new NavDrawer();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // this hides the top bar (time, battery, etc)

		Category cat = null;
		FavsAndHistoryView.ViewAllClickType favsOrHistory = null;
		Record record = null;
		String linkAnchor = null;
		String linkSearch = null;
		// -1 means no index node was requested.
		int index_node = -1;
		String nodeName = null;
		// Without extras nothing past this point runs, so init never runs, indexPanel and
		// recordView stay null, and the menu callbacks return early.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A supplied record wins over a category extra; its own category becomes the current
			// one.
			record = (Record)extras.get(UBActivity.IntentExtraField.record.name());
			linkAnchor = extras.getString(UBActivity.IntentExtraField.link_anchor.name());
			linkSearch = extras.getString(UBActivity.IntentExtraField.link_search.name());
			// Records whether the caller supplied a record; decides below whether the index panel
			// is slid open and whether a drug interactions category goes to DIFActivity.
			boolean hasRecord = false;
			if (record != null) {
				cat = record.getCategory(this);
				this.category = cat;
				hasRecord = true;
			}
			else {
				cat = (Category)extras.get(UBActivity.IntentExtraField.category.name()); 
				this.category = cat;
				
				// if this is a content category, show the default record associated with this one.
				if (cat != null && cat instanceof ContentCategory) {
					// Marks the default record so the sections index is not shown for it on the
					// first load.
					isDefaultRecord = true;
					record = IndexRecord.getDefaultRecordForCategory(this, (ContentCategory)cat);
				}
				
				// Grasp categories get a fixed icon; every other category gets a CatIcon built
				// from its name.
				if (cat != null) {
					if (cat instanceof GraspCategory)
						getSupportActionBar().setIcon(R.drawable.grasp_category_icon);
					else {
						CatIcon catIcon = new CatIcon(this, cat.getName(), -1, false);
						getSupportActionBar().setIcon(catIcon.getBd());
					}
				}
			}
			// The favorites/history/notes extra is an ordinal of ViewAllClickType and overrides
			// any category found above; for example the history ordinal yields a HistoryCategory.
			// For the favorites, history and notes values the switch sets the final category.
			if (extras.containsKey(UBActivity.IntentExtraField.favorites_or_history_or_notes.name())) {
				this.isFavs = true;
				favsOrHistory = FavsAndHistoryView.ViewAllClickType.values()
						[extras.getInt(UBActivity.IntentExtraField.favorites_or_history_or_notes.name())];
				cat = (favsOrHistory == FavsAndHistoryView.ViewAllClickType.history) ? 
						new HistoryCategory(this) : new FavoritesCategory(this);
				switch(favsOrHistory) {
				case favorites:
					cat = new FavoritesCategory(this);
					break;
				case history:
					cat = new HistoryCategory(this);
					break;
				case notes:
					cat = new NotesCategory(this);
					break;
				}
				this.category = cat;
			}			

			// first see if it's a web category.  If so, call that up offsite and return.
			if (cat == null)
				return;
			else if (cat instanceof WebCategory) {
				// Web categories open their URL outside this screen and the activity ends; a null
				// category has already returned above without building any panels.
				UBUrl.webLaunch(((WebCategory)cat).getUrl(), this, getString(R.string.home));
				finish();
				return;
			}
			else if (cat instanceof GraspCategory) {
				// Grasp categories go to their own activity and this one finishes.
				UBActivity.openGraspActivity(this, (GraspCategory)cat, null, false);
				finish();
				return;
			}
			else if (cat instanceof DrugInteractionsCategory && !hasRecord) {
				// A drug interactions category without a record goes to DIFActivity; with a record
				// it stays here to show that record.
				Intent diIntent = new Intent(this, DIFActivity.class);
				diIntent.putExtra(UBActivity.IntentExtraField.dif_category.name(), this.category);
				startActivity(diIntent);
				finish();
				return;
			}
			// Must come before the searcher, setRecord and update because it creates indexPanel
			// and recordView.
			init(cat, favsOrHistory);
			
			// A searcher that reports not OK is dropped; every later use checks for null.
			glimpseSearcher = new GlimpseSearcher(this, null, navigationHandler);
			if (!glimpseSearcher.isOK())
				glimpseSearcher = null;

			if (recordView != null) {
				// Anchor and search strings are set before setRecord so the first load of the
				// record uses them.
				recordView.setInitialLoadAnchorStrings(linkSearch, linkAnchor);
				recordView.setRecord(record);
			}
			
			// Fills the index panel with the category chosen above.
			update(cat, favsOrHistory);
			boolean indexPanelIsOpen = false;

			// set index node if there is to be one
			if (!hasRecord) {
				// there was no initial record - slide the index picker out
				indexPanel.setOpen(true, false);
				// Tracks that the panel is already open so the node handling below does not open
				// it again.
				indexPanelIsOpen = true;
			}
			// Re-read from the field, which every branch above has set.
			cat = this.category;
			if (cat instanceof ContentCategory) {
				ContentCategory catPhys = (ContentCategory)cat;
				// A node passed in the extras is used first; otherwise the category's
				// firstindex_mobile property is mapped to a node number, and -1 from either source
				// means no node is set. In portrait the panel is opened to show the node.
				index_node = extras.getInt(UBActivity.IntentExtraField.index_node.name(), -1);
				nodeName = extras.getString(UBActivity.IntentExtraField.index_path.name(), null);
				IndexView iview = indexPanel.getIndexView();
				if (index_node != -1) {
					iview.setIndexNode((ContentCategory)this.category, index_node, nodeName);
					if (!isLandscape(this) && !indexPanelIsOpen)
						indexPanel.setOpen(true, false);
				} else {
					String firstIndexNode = catPhys.getProperty(this, "firstindex_mobile");
					if (firstIndexNode != null) {
						index_node = iview.getNodeNumFromName(firstIndexNode);
						if (index_node != -1) {
							iview.setIndexNode((ContentCategory)this.category, index_node, nodeName);
							if (!isLandscape(this) && !indexPanelIsOpen)
								indexPanel.setOpen(true, false);
						}
					}
				}
			}
			// Records that this category was visited for the app-skills tracking.
			AppSkillsManager.recordCatSkill(this, this.category);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		// The searcher is only non-null when it reported OK in onCreate.
		if (this.glimpseSearcher != null)
			this.glimpseSearcher.unregister();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is consumed in order: close the find bar, then go back in the record's history,
		// then step back in an open index panel; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (recordView != null) {
				if (recordView.getShowingFind()) {
					recordView.refreshActionBar();
					return true;
				}	
				else if (recordView.canGoBack()) {
					recordView.goBack();
					return true;
				}
			}
			if (indexPanel != null && indexPanel.isOpen())
				if (this.indexPanel.goBack()) 
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A record returned by an activity started for result, such as ExamActivity or a nested
		// instance of this one, replaces the shown record, and the category and title follow it.
		Bundle extras = data != null ? data.getExtras() : null;
		if (extras != null) {
			Record rec = (Record)extras.get(UBActivity.IntentExtraField.record.name());

			if (recordView != null) {
				recordView.setRecord(rec);
				recordView.resetActionBarFindDialog();
			}
			if (rec != null) {
				setCategory(rec.getCategory(this));
				getSupportActionBar().setTitle(rec.getTitle(getApplicationContext()));
			}
		}
		// Returning from the notes list refreshes notes in both columns.
		if (requestCode == NotesActivity.NOTES_LIST_REQUEST_CODE) {
			indexPanel.updateNotes();
			if (recordView != null)
				recordView.updateNotes();
		}
		// The panel's list model is refreshed after every result, whatever the request code.
		indexPanel.notifyListModelChange();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Without both panels the menu is left as is.
		if (recordView == null || indexPanel == null)
			return true;

		super.onPrepareOptionsMenu(menu);

		if (!isGrasp) {
			boolean backEnabled = recordView != null ? recordView.canGoBack() : false;
			boolean forwardEnabled = recordView != null ? recordView.canGoForward() : false;
			menu.findItem(R.id.forward_button).setEnabled(forwardEnabled);
			menu.findItem(R.id.back_button).setEnabled(backEnabled);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items depend on the loaded properties and on the panel's current category.
		PropsLoader props = PropsLoader.getProperties(this);
		if (recordView == null)
			return true;	
		else if (indexPanel == null)
			return true;
		
		getMenuInflater().inflate(R.menu.main, menu);
		// The write-record item is shown only when the super-user property equals "true" ignoring
		// case, or the customer key starts with the given prefix.
		if (props.getSuperUser().equalsIgnoreCase("true") || props.getCustomerKey().startsWith("vt9n")) {
			MenuItem mi = menu.findItem(R.id.action_write_record);
			mi.setVisible(true);
		}
		if (!isGrasp) {
			menu.findItem(R.id.back_button).setVisible(true);
			menu.findItem(R.id.forward_button).setVisible(true);
			boolean backEnabled = recordView.canGoBack();
			boolean forwardEnabled = recordView.canGoForward();
			menu.findItem(R.id.forward_button).setEnabled(forwardEnabled);
			menu.findItem(R.id.back_button).setEnabled(backEnabled);
			menu.findItem(R.id.action_search).setVisible(true);
			menu.findItem(R.id.home_button).setVisible(true);
			// Added with the MenuType ordinal as its id, which onOptionsItemSelected maps back
			// through MenuType.values().
			menu.add(0, MenuType.find_on_page.ordinal(), 90, R.string.find_in_page);
		}
		// The journal add/remove item appears only for journal categories that have a UAL
		// resource.
		if (indexPanel.getCategory() instanceof JournalCategory && hasUALResource())
			menu.findItem(R.id.action_add_remove_journal).setVisible(true);
		super.onCreateOptionsMenu(menu);
        
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// An activity that never built its panels just closes on any item.
		if (indexPanel == null && !isGrasp) {
			finish();
			return true;
		}
		int itemID = item.getItemId();
		if (itemID == R.id.back_button) {
			if (recordView != null && recordView.canGoBack()) {
				recordView.goBack();
				// Journal categories step back twice for one press.
				if (this.category instanceof JournalCategory)
					recordView.goBack(); // do a second back
			}
			return true;
		}
		else if (itemID == R.id.forward_button) {
			if (recordView != null)
				recordView.goForward();
			return true;
		}
		else if (itemID == R.id.home_button) {
			goHome(this);
			return true;
		}
		else if (itemID == R.id.action_search) {
			if (recordView != null) {
				// Opens the search dialog; a picked result comes back through navigationHandler.
				MainActivity.showSearchDialogForTablet(this, navigationHandler, recordView.getWV().getWindowToken(), indexPanel, null, false);
			}
			return true;
		}
		else if (itemID == R.id.action_write_record) {
			RecordViewTablet recView = this.recordView;
			if (recView != null)
				recView.getRecord().writeHTML(this.getApplicationContext());
			return true;
		}
		else if (itemID == android.R.id.home) {
			if (recordView != null && recordView.getShowingFind()) {
				recordView.refreshActionBar();
				return true;
			}
			if (isSections) {
				if (!isLandscape(this)) {
					if (indexPanel != null && !indexPanel.isOpen()) {
						indexPanel.setOpen(true, false);
						// Keeps the drawer toggle icon in step with the opened panel.
						BadgeDrawerToggle toggle = drawer == null ? null : drawer.getToggle(); 
						if (toggle != null)
							toggle.syncState();
						return true;
					}
				}
				isSections = false;
				if (category instanceof DrugInteractionsCategory) {
					finish();
					return true;
				}
				if (indexPanel != null)
					indexPanel.removeSectionsView();
				return true;
			}
			if (category instanceof DrugInteractionsCategory && getTabMode()) {
				finish();
				return true;
			}
			if (indexPanel != null) {
				if (getTabMode() && !isLandscape(this) && !indexPanel.isOpen()) {
					indexPanel.setOpen(true, false);
					return true;
				}
				else if (indexPanel.getCategory() instanceof JournalCategory || isFavs || isGrasp || !indexPanel.canGoBack()) {
					finish();
					return true;
				}
				else {
					indexPanel.goBack();
					return true;
				}
			}
			continueHome(this);
			return true;
		}
		else if (itemID == R.id.action_add_remove_journal) {
			showAddRemoveJournalWeb(indexPanel.getCategory());
			return true;
		}
		// Any item reaching here must have an id that is a MenuType ordinal, as find_on_page does.
		MenuType menuType = MenuType.values()[item.getItemId()];
		switch(menuType) {
		case find_on_page:
			if (recordView != null)
				recordView.showFindDialog();
			break;
		case update_content:
			callOpenSync();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are DialogType ordinals.
		DialogType dialogType = DialogType.values()[id];
		switch(dialogType) {
		case no_connection :
			return getNoConnectionDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
 
		// init re-runs setContentView with the layout for the new orientation but reuses the
		// existing panel and record view.
		init(null, null);
		indexPanel.configChanged(this);
		if (indexRL != null) {
			RelativeLayout recordBlack = findViewById(R.id.record_black);
			indexPanel.setRecordBlack(recordBlack);
			// Clearing the old container detaches the panel so it can be added to the new
			// index_layout; addView throws IllegalStateException while the panel still has a
			// parent, and both exceptions are ignored.
			indexRL.removeAllViews();
			indexRL = findViewById(R.id.index_layout);
			try {
				indexRL.addView(indexPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} catch(IllegalArgumentException ex) {
				// ignored
			} catch(IllegalStateException ex2) {
				// ignored
			}
		}
		
		// Passes null, as navigation does when staying in the category, so the panel keeps its
		// current content.
		update(null, null);
		if (glimpseDialog != null && glimpseDialog.isShowing())
			glimpseDialog.dismiss();
		
		indexPanel.changedConfiguration(config);
		isLandscape(IndexAndRecActivity.this);
	}
	
	/**
	 * Sets the action bar title, inflates the layout for the orientation, locks the drawer closed,
	 * then creates the IndexPanel and RecordViewTablet on the first call or rebinds them on later
	 * calls. Favorites, history and notes show the app title with no action bar elevation.
	 */
	private void init(Category cat, FavsAndHistoryView.ViewAllClickType viewType) {
		if (cat != null) {
			if (cat instanceof HistoryCategory || cat instanceof FavoritesCategory || cat instanceof NotesCategory) {
				getSupportActionBar().setElevation(0);
				String title = getResources().getString(R.string.app_title);
				getSupportActionBar().setTitle(title);
			}
			else
				getSupportActionBar().setTitle(cat.getName());
		}
		try {
			setContentView(isLandscape(this) ? R.layout.index_and_rec_activity_land : R.layout.index_and_rec_activity);	
		} 
		catch(IllegalArgumentException ex) {
			// The error is only logged; the lookups that follow may then find no views.
			Log.e(TAG, "IndexAndRecActivity init: " + ex);
		
		}
		DrawerLayout dl = findViewById(R.id.drawer_layout);
		if (dl != null)
			dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		LayoutInflater lInflater = getLayoutInflater();
		RelativeLayout recordLayout = findViewById(R.id.record_layout);
		RelativeLayout recordBlack = findViewById(R.id.record_black);

		if (this.indexPanel == null) {
			// index_col
			this.indexPanel = new IndexPanel(cat, this, indexItemHandler, journalItemHandler, favRecClickHandler, medlineClickHandler, 
						unfavoriteHandler, deckItemHandler, viewType, recordBlack, updateActionBarHandler, null);
			// Only on the first call is the panel added here; on later calls
			// onConfigurationChanged and update reattach it.
			indexRL = findViewById(R.id.index_layout);
			indexRL.removeAllViews();
			indexRL.addView(this.indexPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		else
			this.indexPanel.configChanged(this);
		
		// record_col
		LinearLayout recViewGroup = (LinearLayout)lInflater.inflate(R.layout.record_view_ll_tab, null);
		// A new record view group is inflated on every call because setContentView replaced the
		// old one.
		recordLayout.addView(recViewGroup, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (recordView == null)
			recordView = new RecordViewTablet(this, recViewGroup, navigationHandler, dataLoadedHandler, updateActionBarHandler, 
					updateNotesHandler, updateSectionsIndexHandler, updateSectionsIndexNewRecord,
					fulltextSearchHandler, glimpseEnableHandler, this.medlSearchHandler, graspDialogHandler);
		else
			recordView.setNewRecordViewGroup(recViewGroup);
		// Registered each time because the web view sits in the newly inflated group.
		recordView.registerWebViewForContextMenu(this);
	}
	
	// code to handle action and context menu callbacks
	@Override
	public void onActionModeStarted(ActionMode mode) {
		// Only the first action mode is adopted, and not while find is showing, so the find bar's
		// own mode is left alone.
		if (curActionMode == null) {
			if (recordView != null && !recordView.getShowingFind()) 
				curActionMode = RecordActivity.actionModeStarted(this, this.glimpseSearcher, recordView, mode);
		}
			
 		super.onActionModeStarted(mode);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		curActionMode = null;
		super.onActionModeFinished(mode);
	}

	/**
	 * Any showing Glimpse dialog is replaced by a new one.
	 */
	private void showGlimpseDialog() {
		if (glimpseDialog != null && glimpseDialog.isShowing())
			glimpseDialog.dismiss();
		glimpseDialog = new Dialog(this, R.style.large_dialog_style);
		RecordActivity.showGlimpseDialog(this, glimpseSearcher, glimpseDialog);
	}

	/**
	 * Each action injects JavaScript that calls alert with a tagged payload such as 'ubcopy:',
	 * 'fts:', 'medlsearch:' or 'ubnote:', so the selection data leaves the page as alert text
	 * rather than a return value.
	 */
	public void onContextualMenuItemClicked(MenuItem item) {
		if (recordView != null) {
			WebView wv = this.recordView.getWV();
			
			switch(item.getItemId()) {
			case R.id.action_copy:
				wv.loadUrl("javascript: alert('ubcopy:' + JSON.stringify(getTextForCopying()))");
				break;
			case R.id.action_glimpse:
				showGlimpseDialog();
				break;
			case R.id.action_fts:
				wv.loadUrl("javascript: alert('fts:' + window.getSelection().toString())");
				break;
			case R.id.action_medlsearch:
				wv.loadUrl("javascript: alert('medlsearch:' + window.getSelection().toString())");
				break;
			case R.id.action_note:
				wv.loadUrl("javascript: alert('ubnote:' + JSON.stringify(getHTMLOfSelection(50)))");
				break;
			}
		}
		// finish the action mode after a short delay
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (curActionMode != null)
					curActionMode.finish();
				return false;
			}
		});
		// Finishes the action mode 50 ms later on this thread; curActionMode is read at that
		// moment, so a mode cleared meanwhile is skipped.
		h.sendEmptyMessageDelayed(0, 50);
	}
	
	/**
	 * Refreshes the menu, so the journal item's visibility is recomputed, and asks the panel to
	 * take the new content; a true result means the panel must be re-added to index_layout. The
	 * back/forward buttons are only touched when both exist.
	 */
	private void update(Category cat, FavsAndHistoryView.ViewAllClickType viewType) {
		// need to possibly add/remove the add_remove_journal menu item here
		invalidateOptionsMenu();

		if (this.indexPanel.setContent(cat, viewType, this.updateRecordSection)) {
			indexRL = findViewById(R.id.index_layout);
			try {
				indexRL.removeAllViews();
				indexRL.addView(this.indexPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} catch(IllegalArgumentException ex) {
				Log.e("ub", ex.toString());
			} catch(IllegalStateException ex2) {
				Log.e("jjj", ex2.toString());
			}
		}
		if (backButton != null && forwardButton != null) {
			boolean backEnabled = recordView != null && recordView.canGoBack() ? true : false;
			boolean forwardEnabled = recordView != null && recordView.canGoForward() ? true : false;
			backButton.setEnabled(backEnabled);
			backButton.setFocusable(backEnabled);
			forwardButton.setEnabled(forwardEnabled);
			forwardButton.setFocusable(forwardEnabled);
		}
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Smaller screen side minus 100 px; for example 1200x1920 gives 1100.
	 */
	private int getPreferredDialogWidth() {
		DisplayMetrics dm = getDisplayMetrics(this);
		return Math.min(dm.widthPixels, dm.heightPixels) - 100;
	}
	
	// show the grasp form dialog
	private void showGraspFormDialog() {
		// Assumes the shown record is an IndexRecord; its sections are flattened, or an empty list
		// is passed when it has none.
		FragmentManager fm = getSupportFragmentManager();
		IndexRecordSection isec = ((IndexRecord)recordView.getRecord()).getSections(this);
		GraspRecordFormFrag frag = GraspRecordFormFrag.newInstance("Grasp", recordView.getRecord().getCatCode(), 
				recordView.getRecordCode(), recordView.getRecord().getAnchor(), isec == null ? new ArrayList<IndexRecordSection>() : isec.flatten());
		frag.show(fm, "fragment_grasp_form_dialog");
	}
	
	/**
	 * Lists crosslinked records in a dialog anchored near the top right; a click on a Medline
	 * search record goes to handleSearchDBClick, any other is shown in the record view with the
	 * crosslinks skill recorded once and an analytics event logged. The dialog closes after any
	 * click.
	 */
	private void showCrosslinksDialog(ArrayList<Parcelable> recs) {
		Dialog d = new Dialog(this, R.style.right_arrow_dialog_style);
		LinearLayout lv = (LinearLayout)getLayoutInflater().inflate(R.layout.crosslinks_ll, null);
                ListView plv = lv.findViewById(R.id.crosslinks_lv);
                RecordListModel md = new RecordListModel(this);
                md.setRecs(recs);
                plv.setAdapter(md);
                final Activity c = this;
                final Dialog dd = d;
                plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                        RecordListModel rl = (RecordListModel)parent.getAdapter();
                        Record newRec = (Record)rl.getItem(position);
                        if (recordView != null) {
                        	if (newRec instanceof IndexRecord && ((IndexRecord)newRec).getIsMedlineSearchRec()) {
                        		IndexRecord ir = (IndexRecord)newRec;
                        		RecordViewClient.handleSearchDBClick(ir.getUrl(), c);
                        	}
                        	else {
                        		recordView.setRecord(newRec);
                        		// record the crosslink skill if not done yet
                        		if (!AppSkillsManager.isSkillCompleted(c, UBAppSkill.SkillType.crosslinks.name()))
                        			AppSkillsManager.recordSkill(c, UBAppSkill.SkillType.crosslinks.name());
                        		((UBAndroid) c.getApplication()).logFirebaseAnalyticsEventMultiParam(
                        				UBAndroid.AnalyticsView.crosslink_click,
                            			new String[] {"link_text", "link_category"},
                            			new String[] {newRec.getTitle(c), newRec.getCategory(c).getName()},
                            			c.getClass().getSimpleName(), null);
                        		recordView.resetActionBarFindDialog();
                        	}
                        }
                        dd.dismiss();
                    }
                });


		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(lv);
				
		d.setCanceledOnTouchOutside(true);
	    WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
		DisplayMetrics dm = getDisplayMetrics(this);
		// densityDpi*2 and *2.5 size the dialog at about 2 by 2.5 inches; at 320 dpi that is
		// 640x800 px with density 2, offset 216 px from the right and 174 px from the top.
		float density = ((float)dm.densityDpi/DisplayMetrics.DENSITY_DEFAULT);

		wmlp.width = (int)((float)dm.densityDpi*2);
		wmlp.height = (int)((float)dm.densityDpi*2.5);
		wmlp.x = (int)(108.0f * density);
		wmlp.y = (int)(87.0f * density);
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wmlp.dimAmount = .5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		d.getWindow().setAttributes(wmlp);

		d.show();

	}
	
	// this dialog has webdata from www in it
	private void showWebDataDialog(Activity c) {
		webDataDialog = new Dialog(c, R.style.right_arrow_dialog_style);
		webDataDialogRL = (RelativeLayout)getLayoutInflater().inflate(R.layout.web_data_dialog_rl, null);
		
		webDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webDataDialog.setCanceledOnTouchOutside(true);
		webDataDialog.setContentView(webDataDialogRL);
		
	    WindowManager.LayoutParams wmlp = webDataDialog.getWindow().getAttributes();
		DisplayMetrics dm = getDisplayMetrics(this);
		float density = ((float)dm.densityDpi/DisplayMetrics.DENSITY_DEFAULT);

		wmlp.width = (int)((float)dm.densityDpi*2);
		wmlp.height = (int)((float)dm.densityDpi*2.5);
		wmlp.x = (int)(108.0f * density);
		wmlp.y = (int)(87.0f * density);
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wmlp.dimAmount = .5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		webDataDialog.getWindow().setAttributes(wmlp);

		webDataDialog.show();
	}
	
	/**
	 * Needs a shown record for its category code, version and id; without one nothing opens.
	 */
	private void showMediaDialog(String mediaUrl) {
		Record rec = this.recordView == null ? null : this.recordView.getRecord();
		// possibly rec from search results, so no media.
		if (rec == null) 
			return;
		int catCode = rec.getCatCode();
		int version = rec.getCategory(this).getVersion();
		final MediaView mv = new MediaView(this, mediaUrl, catCode, version, rec.id);
		
		Dialog d = new Dialog(this, R.style.no_heading_dialog_style);
		
		FrameLayout mediaLayout = new FrameLayout(this);
		int preferredHeight = mv.getPreferredDialogHeight();
		int preferredWidth = getPreferredDialogWidth();
		// A preferred height of -1 falls back to the width, so with width 1100 the player area is
		// 1100x1100.
		mediaLayout.addView(mv.getMediaPlayerRL(), 
						new FrameLayout.LayoutParams(
								preferredWidth, preferredHeight == -1 ? preferredWidth : preferredHeight));
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(mediaLayout);

		d.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();

		wmlp.gravity = Gravity.CENTER;
		wmlp.dimAmount = .5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		d.getWindow().setAttributes(wmlp);

		// Playback is stopped whenever the dialog is dismissed.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mv.stop();
			}
		});
		d.show();
	}
	
	/**
	 * Receives navigation from the record view and search dialogs. msg.obj is the target record;
	 * msg.arg1, msg.arg2 and the data bundle carry flags. handleRecNavigation gets the first
	 * chance and, when it reports handled, nothing else runs; media links come back through the
	 * inner handler.
	 */
	private Handler navigationHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle notificationBundle = msg.getData(); // this has notifications in it
			Record initialRec = recordView != null ? recordView.getRecord() : null;
			
			// Processing data with arg1 equal to 1 opens the empty web data dialog, which
			// dataLoadedHandler fills later.
			if (notificationBundle != null && notificationBundle.getBoolean(RecordView.BundleKey.PROCESSING_DATA.name())
					&& msg.arg1 == 1) {
				showWebDataDialog((Activity)c);
			}

			if (RecordActivity.handleRecNavigation(IndexAndRecActivity.this, notificationBundle, initialRec, 
					msg.arg1, msg.arg2, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							String mediaFileUrl = (String)msg.obj;
							showMediaDialog(mediaFileUrl);
							return false;
						}
			})))
				return false;
			
			// if we were on favsandhistory, might need to update it based on fav and unfav indicators
			indexPanel.initFAHFV();
			// A favorite-removed notice only refreshes the favorites view.
			if (notificationBundle.getString(RecordView.BundleKey.FAVORITE_REMOVED.name()) != null)
				return false;


			Record rec = (Record)msg.obj;
			if (rec == null)
				return false;
			
			// set the current url
			IndexView iv = indexPanel.getIndexView();
			if (iv != null) {
				iv.setCurURL(rec.getCurUrl());
			}

			Category cat = rec.getCategory(IndexAndRecActivity.this);
			
			if (graspStudyView != null) {
				Intent intent = new Intent();
				// Exam records open ExamActivity; any other record opens a new instance of this
				// activity, both for result.
				Class<?> intentClass = rec.getType(IndexAndRecActivity.this) == Record.TYPE_EXAM ? ExamActivity.class : IndexAndRecActivity.class;
				intent.setClass(IndexAndRecActivity.this, intentClass);
				intent.putExtra(UBActivity.IntentExtraField.record.name(), rec);
				IndexAndRecActivity.this.startActivityForResult(intent, 0);		
			
			} else if (showSpecificRecord) {
				if (category != null && category instanceof ContentCategory) {
					RecordUrl recUrl = new RecordUrl(rec.getUrl());
					IndexRecord ir = new IndexRecord(recUrl, (ContentCategory)category);
					if (!showSectionsIndex(ir)) {
						isSections = false;
						// stayInCategory passes null so the panel keeps its content when the click
						// came from inside it.
						update(stayInCategory ? null : cat, null);
					}
				}
			} 
			else {
				update(stayInCategory ? null : cat, null);
			}
			stayInCategory = false;
			if (notificationBundle.getBoolean(RecordView.BundleKey.GLIMPSE_LINK.name())) {
				if (glimpseDialog != null && glimpseDialog.isShowing())
					glimpseDialog.dismiss();
			}
			
			// Search and Glimpse links are shown here directly in the record view.
			if ((notificationBundle != null && notificationBundle.getBoolean(RecordView.BundleKey.SEARCH_LINK.name()))
					|| notificationBundle.getBoolean(RecordView.BundleKey.GLIMPSE_LINK.name())) {
					if (recordView != null) {
						recordView.setRecord((Record)msg.obj);
						recordView.resetActionBarFindDialog();
					}
			}

			return false;
		}
	});
	
	/**
	 * Handles data loaded by the record view. While the panel animates the message is dropped. A
	 * sections array shows the sections index (unless already shown), opens the panel in portrait
	 * and stops, so crosslinks and assists in that message are not processed.
	 */
	private Handler dataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (indexPanel != null && indexPanel.getCurrentlyAnimating())
				return false;
			
			Bundle bundle = msg.getData();
			IndexRecordSection isec = bundle.getParcelable(RecordView.BundleKey.SECTIONS_ARRAY.name());
			if (isec != null) {
				Log.i("jjjsections", "showSectionsIndex 4, isSections: " + isSections);
				if (!isSections)
					showSectionsIndex((IndexRecord)recordView.getRecord());
				if (!isLandscape(IndexAndRecActivity.this))
					if (indexPanel != null && !indexPanel.isOpen())
						indexPanel.setOpen(true, false);
				return false;
			}

			ArrayList<Parcelable> crossLinks =  bundle.getParcelableArrayList(RecordView.BundleKey.CROSSLINKS_ARRAY.name());

			if (crossLinks != null)
				showCrosslinksDialog(crossLinks);
			
			String assistsJson = bundle.getString(RecordView.BundleKey.ASSISTS_FOR_REC_JSON.name());
			if (assistsJson != null) {
				String webDataUrl = (String)msg.obj;
				// msg.obj carries the web data URL and arg1/arg2 are passed through to fill the
				// dialog.
				RecordActivity.populateWebDataDialogWithAssistData(IndexAndRecActivity.this, webDataDialog, 
						webDataDialogRL, assistsJson, webDataUrl, msg.arg1, msg.arg2);
			}
			return false;
		}
	});
	
	/**
	 * Passed to the panel through setContent; moves the record view to the section named in
	 * msg.obj.
	 */
	private Handler updateRecordSection = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String section = (String)msg.obj;
			if (recordView != null)
				recordView.setSection(section);
			return false;
		}
	});
	
	/**
	 * A null title falls back to the category's name, or to the app title when there is no
	 * category.
	 */
	private Handler updateActionBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String newTitle = (String)msg.obj;
			if (newTitle != null) 
				getSupportActionBar().setTitle(newTitle);
			else if (category != null && newTitle == null)
				getSupportActionBar().setTitle(category.getName());
			else {
				String appName = getResources().getString(R.string.app_title);

				getSupportActionBar().setTitle(appName);
			}
			return false;
		}
	});
	
	/**
	 * Handles a click in the index: msg.obj is the record path and arg1 its type. Exam records
	 * open ExamActivity with the path; others are shown in the record view, the panel slides shut
	 * and the sections index is tried. The jump-to keyboard is hidden even when the path is null.
	 */
	private Handler indexItemHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			int recType = msg.arg1;
			RecordUrl ur = null;
			IndexRecord ir = null;
			String keySearchPath = (String)msg.obj;
			
			if (keySearchPath != null) {
				ur = new RecordUrl(keySearchPath);
				// The panel's category must be a ContentCategory here.
				ir = new IndexRecord(ur, (ContentCategory) indexPanel.getCategory());
				
				if (recType == Record.TYPE_EXAM) { // exam record
					Intent intent = new Intent();
					intent.setClass(IndexAndRecActivity.this, ExamActivity.class);
					intent.putExtra(UBActivity.IntentExtraField.record.name(), ir);
					intent.putExtra(UBActivity.IntentExtraField.exam_link.name(), keySearchPath);
					startActivityForResult(intent, 0);
					return false;
				}
				// Set before showing the record so the next navigation message keeps the panel's
				// category.
				stayInCategory = true;
				if (recordView != null) {
					recordView.setRecord(ir);
					recordView.resetActionBarFindDialog();
				}

				indexPanel.setOpen(false, true);

				if (!showSectionsIndex(ir)) {
					isSections = false;
				}
			} 
			EditText et = indexPanel.getJumpToET();
			if (et != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
			
			return false;
		}
	});
	
	private Handler graspDialogHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			showGraspFormDialog();
			return false;
		}
	});
	
	/**
	 * Builds a Journal from arg1, the panel's ContentCategory and the path in msg.obj, shows it
	 * and closes the panel.
	 */
	private Handler journalItemHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String keySearchPath = (String)msg.obj;
			Journal j = new Journal(msg.arg1, (ContentCategory) indexPanel.getCategory(), keySearchPath, 0);
			if (recordView != null) {
				recordView.setRecord(j);
				recordView.resetActionBarFindDialog();
			}

			indexPanel.setOpen(false, true);
			
			return false;
		}
	});
	
	/**
	 * msg.obj is a FavMedRecord. When it has no record or matches the shown one, the favorite
	 * button is reset to off. Then the record is removed through the record view, or else its
	 * Medline entry from FavoritesDB, or with neither all favorites are cleared. A sync follows in
	 * every case.
	 */
	private Handler unfavoriteHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			FavMedRecord favMedRec = (FavMedRecord)msg.obj;
			Record rec = favMedRec.getRecord();
			MedlineDBSavable md = favMedRec.getMedlineSavable();
			
			Record curRec = recordView != null ? recordView.getRecord() : null;
			
			if (rec == null || (curRec != null && curRec.isSameAs(rec))) {
				Button b = (Button)recordView.findChildViewById(R.id.favorite_b);
				b.setBackgroundResource(R.drawable.btn_favorite_normal_off);
			}
			if (rec != null) {
				if (recordView != null)
					recordView.removeFavorite(rec);
			}
			else if (md != null) 
				FavoritesDB.getInstance(c).removeRecord(favMedRec);
			else if (recordView != null)
				recordView.removeAllFavorites();
			SyncFavorites.getSyncFavorites(c).sync(false, null);
			
			return false;
		}
	});
	
	// click on a favorite from the favorites view
	private Handler favRecClickHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Record rec = (Record)msg.obj;
			if (rec != null) {
				stayInCategory = true;
				if (recordView != null) {
					recordView.setRecord(rec);
					recordView.resetActionBarFindDialog();
				}

				indexPanel.setOpen(false, true);
			}
			return false;
		}
	});
	
	// click on an medline record in the favorites
	private Handler medlineClickHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// A saved Medline item opens the Medline activity; null is ignored.
			MedlineDBSavable mdb = (MedlineDBSavable)msg.obj;
			if (mdb != null)
				UBActivity.openMedlineActivity(IndexAndRecActivity.this, new MedlineCategory(IndexAndRecActivity.this), mdb);
			return false;
		}
	});
	
	/**
	 * Passed as null to the IndexPanel in init.
	 */
	private Handler deckItemHandler = null;
	
	private Handler progChangedHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Forwards msg.arg1 to the panel's deck.
			if (indexPanel != null)
				indexPanel.updateDeck(msg.arg1);
			return false;
		}
	});
	
	/**
	 * Starts a threaded Glimpse lookup of the selected text; the result arrives in
	 * glimpsePostSearchHandler.
	 */
	private Handler glimpseEnableHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String strSelected = (String)msg.obj;
			if (glimpseSearcher != null)
				glimpseSearcher.searchThreaded(glimpsePostSearchHandler, strSelected);
			return false;
		}
	});
	
	/**
	 * A non-null IndexRecord enables the Glimpse action and is stored in the searcher; the action
	 * mode is then refreshed with that flag and its position recomputed.
	 */
	private Handler glimpsePostSearchHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean enableGlimpse = false;
			IndexRecord ir = (IndexRecord)msg.obj;
			if (ir != null) {		
				enableGlimpse = true;
				glimpseSearcher.setIR(ir);
			}
			else
				enableGlimpse = false;
        	curActionMode = RecordActivity.actionModeStarted(IndexAndRecActivity.this, curActionMode, enableGlimpse);
        	if (curActionMode != null)
        		curActionMode.invalidateContentRect();

			return false;
		}
	});
	
	private Handler postCheckHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	});
	
	/**
	 * Moves the sections index highlight to the section named in msg.obj, such as "page3".
	 */
	private Handler updateSectionsIndexHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String section = (String)msg.obj;
			if (indexPanel != null)
				indexPanel.updateSection(section);
			return false;
		}
	});
	
	/**
	 * A new record first removes the old sections view, then tries to show the new record's
	 * sections.
	 */
	private Handler updateSectionsIndexNewRecord = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			IndexRecord curRecord = (IndexRecord)msg.obj;
			if (indexPanel != null)
				indexPanel.removeSectionsView();
			if (!showSectionsIndex(curRecord)) {
				isSections = false;
			}
			return false;
		}
	});

	private Handler updateNotesHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (indexPanel != null)
				indexPanel.updateNotes();
			return false;
		}
	});
	
	/**
	 * The term is saved to search history before the search dialog opens prefilled; a picked
	 * result returns through navigationHandler.
	 */
	private Handler fulltextSearchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String strSearch = (String)msg.obj;
			SearchHistoryDB shdb = SearchHistoryDB.getInstance(IndexAndRecActivity.this);
			shdb.addSearchTerm(strSearch);

			MainActivity.showSearchDialogForTablet(IndexAndRecActivity.this, navigationHandler, 
 					recordView.getWV().getWindowToken(), indexPanel, strSearch, true);
			return false;
		}
	});
	
	private Handler medlSearchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String strSearch = (String)msg.obj;
			MedlSearchFrag.openMedlActivityWithSearchStr(IndexAndRecActivity.this, strSearch);
			return false;
		}
	});
	
	/**
	 * Shows the record's sections in the panel and reports success; the default-record flag
	 * suppresses this once and is cleared on every call. Success needs at least one section, and
	 * then isSections is set, the panel switches to a SectionsIndexCategory and the record's
	 * section is selected. Callers clear isSections on false.
	 */
	private boolean showSectionsIndex(IndexRecord curRecord) {
		boolean success = false;
		if (!isDefaultRecord) {
			IndexRecordSection isec = curRecord.getSections(c);
			((ContentCategory)category).initSectionsIndexLevelStyles();
			if (isec != null) {
				// update the sections index clickHandler, indexPanel
				SectionsIndexAdapter sia = new SectionsIndexAdapter(c, isec.flatten(), (ContentCategory)category);

				success = isec.getNumSections() > 0;
				if (success) {
					isSections = true;
					update(new SectionsIndexCategory(c, sia), null);
					setDefaultSectionIndex(curRecord);
				}
			}
		}
		isDefaultRecord = false;
		return success;
	}
	
	private void setDefaultSectionIndex(IndexRecord curRecord) {
		Message m = new Message();
        // The section number becomes a page name, for example 3 gives "page3", delivered
        // asynchronously to updateSectionsIndexHandler.
        m.obj = "page" + curRecord.getSectionNum();
        m.setTarget(updateSectionsIndexHandler);
        m.sendToTarget();
	}
	
	/**
	 * Looks up the category's UAL text resource and replaces %id% with the customer key to form
	 * the launch URL; nothing happens without the resource. With no connection (type -1) only the
	 * no-connection dialog shows.
	 */
	private void showAddRemoveJournalWeb(Category cat) {
		// get the resource.  This is a text file, with one arg %id%
		ResourceDB db = ResourceDB.getResourceDB(this);
		ResourceRec rec = db.getResourceByExtra(this, cat.getName(), "UAL");
		if (rec != null) {
			String resource = rec.getBlobAsString();
			// insert the customer id into this
			String custID = PropsLoader.getProperties(this).getCustomerKey();
			String launchUrl = resource.replace("%id%", custID);
			
			if (UBActivity.getConnectionType(this) == -1) {
				UBActivity.getNoConnectionDialog(this).show();
				return;
			}

		    // Tablets show the page in a centered square dialog and refresh journals on dismiss;
		    // phones open WebActivity for result.
		    if (getTabMode()) {
		    	// the web view, and lots of its params
		    	Dialog d = new Dialog(this); // dialog
		    	d.requestWindowFeature(Window.FEATURE_NO_TITLE);    
		    	InAppWebView iaw = new InAppWebView(this, launchUrl, null, false, null, false, false, null);
		    	d.setContentView(iaw.getView());
		    	d.setCanceledOnTouchOutside(true);
		    	d.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    	    public void onDismiss(DialogInterface dialog) {
		    			// maybe update the journalsView
		    			JournalsView.updateJournalsFromWeb(IndexAndRecActivity.this);
		    		}
				});
		 
		    	WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
		  		DisplayMetrics dm = UBActivity.getDisplayMetrics(this);
		  		int smallestDimension = Math.min(dm.widthPixels, dm.heightPixels);
		  		// A square 70 px smaller than the short side; for example 1200x1920 gives
		  		// 1130x1130.
		  		int prefSize = smallestDimension - 70;
		  		wmlp.gravity = Gravity.CENTER;
		  		wmlp.width = prefSize;
		  		wmlp.height = prefSize;
		  		wmlp.dimAmount = .5f;
		  		wmlp.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | 
		  				WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		  		d.getWindow().setAttributes(wmlp);
		  		d.show();
			}
			else {
				Intent intent = new Intent();
				intent.putExtra(UBActivity.IntentExtraField.category.name(), cat);
				intent.putExtra(UBActivity.IntentExtraField.url.name(), launchUrl);
				intent.setClass(this, WebActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
	
	/**
	 * Decides whether the journal add/remove menu item is shown for the panel's category.
	 */
	private boolean hasUALResource() {
		ResourceDB db = ResourceDB.getResourceDB(this);
		ResourceRec rec = db.getResourceByExtra(this, indexPanel.getCategory().getName(), "UAL");
		return rec != null;
	}

}
