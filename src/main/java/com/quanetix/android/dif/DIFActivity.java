/*
 * Hosts the drug-interaction screens. On phones, locked to portrait, it shows a single DIFView; in
 * tablet mode it shows two panes, an IndexPanel and a DIFResultsTablet. Callbacks from its
 * fragments and adapters are routed to whichever of these is showing. difView is created in both
 * modes, so the options menu, the selected-drug count, the banner and back navigation all read it.
 * Only tablet-specific work goes through difResultsTablet. Back and home step difView back through
 * its children and retitle the action bar. Menu item visibility follows the displayed child, so
 * each view change ends with invalidateOptionsMenu. numInteractions, set by onInteractionsChanged,
 * decides whether going back skips the interactions view.
 */
package com.quanetix.android.dif;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.DrugInteractionsCategory;
import com.quanetix.android.drawer.NavDrawer;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.view.IndexPanel;

import java.util.ArrayList;

public class DIFActivity extends UBActivity  
implements InteractionListAdapter.InteractionsChangedListener, AllDrugsFragment.DrugSelectedListener,
SelectedDrugsFragment.SelDrugSelectedListener, InteractionSignificanceFragment.InteractionSelectedListener,
InteractionNameFragment.InteractionSelectedListener {

	/**
	 * Tag used by the error logging in getAboutCode.
	 */
	final private String TAG = DIFActivity.class.getSimpleName();
	
	private DrugInteractionsCategory difCategory = null;
	private IndexPanel indexPanel = null;
	/**
	 * Read only when the first tablet IndexPanel is built in portrait; nothing here changes it.
	 */
	private boolean setIndexToOpen = true;
	private boolean isLandscape = false;
	private RelativeLayout searchFormRL;
	private RelativeLayout searchResultsRL = null;
	private RelativeLayout recordBlack;
	private DIFResultsTablet difResultsTablet;

	/**
	 * Written by onInteractionsChanged; goBackDIF treats zero as an empty interactions view and
	 * skips past child 1 to child 0.
	 */
	private int numInteractions = 0; // history back knows if there any, to go to view 1 or view 0

	/**
	 * Given to the IndexPanel; any message it receives just rebuilds the options menu.
	 */
	private Handler updateActionBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			invalidateOptionsMenu();
			return true;
		}
	});

	private DIFView difView;
	private DrawerLayout difTopLL;
	private FrameLayout difVFFL;
	
	private NavDrawer drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  Bundle extras = getIntent().getExtras();
	 
	  // Tablets are allowed to rotate, and onConfigurationChanged rebuilds their panes instead.
	  if (!getTabMode()) {
			// lock to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	  
	  isLandscape = isLandscape(this);
	  drawer = new NavDrawer();
	  
	  // With no extras, difCategory stays null and DIFView and IndexPanel are built with a null
	  // category.
	  if (extras != null) {
	    difCategory = (DrugInteractionsCategory) extras.get(IntentExtraField.dif_category.name());
	  }
	  
	  LayoutInflater differLI = getLayoutInflater();
	  difTopLL = (DrawerLayout) differLI.inflate(R.layout.dif_top_ll, null);
	  difVFFL = difTopLL.findViewById(R.id.dif_vf_fl);
	  // Built in both modes because the menu, banner and back handling consult it, but only phones
	  // add it to the layout.
	  difView =  new DIFView(this, difCategory);
	  
	  setContentView(difTopLL);
	  // Tablet mode hides the phone container and fills the two tablet panes instead.
	  if (UBActivity.getTabMode()) {
		  difVFFL.setVisibility(View.GONE);
		  initTabletDIF();	  
	  }
	  else {
		  difVFFL.addView(difView);
	  }
	  
	  // The toolbar must become the support action bar before setupActionBar, which reads
	  // getSupportActionBar().
	  Toolbar toolbar = findViewById(R.id.toolbar);
	  setSupportActionBar(toolbar);
	  
	  setupActionBar();
	}


	/**
	 * On the first call this builds the IndexPanel and, with it, the only DIFResultsTablet. Later
	 * calls, from configuration changes, reuse both and re-attach them. Each container is emptied
	 * before the add so that it holds a single view.
	 */
	private void initTabletDIF() {
		
		// Edit Box, Drug Tree
		recordBlack = findViewById(R.id.record_black);
		if (indexPanel == null) {
			indexPanel = new IndexPanel(difCategory, this, null, null, null, null, null, null, null, recordBlack, updateActionBarHandler, difView);
			difResultsTablet = new DIFResultsTablet(this, difCategory, difView);
			// In landscape the panel keeps whatever state it starts with.
			if (!isLandscape)
				indexPanel.setOpen(setIndexToOpen, false); //false flag says don't anim this setting		    
		}
		else {
			// A reused panel is told about the new configuration and given the freshly looked-up
			// dimming view.
			indexPanel.configChanged(this);
			indexPanel.setRecordBlack(recordBlack);
		}
	
		searchFormRL = findViewById(R.id.search_form_rl);
		searchFormRL.removeAllViews();
		searchFormRL.addView(indexPanel);

		
		// results side
		searchResultsRL = findViewById(R.id.search_results_layout_lrg);
		searchResultsRL.removeAllViews();
		searchResultsRL.addView(difResultsTablet);
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	}


	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Shows the up arrow and restores the app title; called again whenever navigation returns to
	 * the first view.
	 */
	private void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		getSupportActionBar().setTitle(R.string.app_title);
	}
	
  @Override
  public void onStart() {
	  super.onStart();
  }
  
	  
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.main, menu);
      
      // The info and clear actions appear only on child 0 of difView; the search action is hidden
      // on every screen.
      if (difView.getDisplayedChild() != 0) {
	      MenuItem menuItem = menu.findItem(R.id.action_dif_info);
	      menuItem.setVisible(false);
	      menuItem = menu.findItem(R.id.action_dif_clear);
	      menuItem.setVisible(false);
      }
      else {
	      MenuItem menuItem = menu.findItem(R.id.action_dif_info);
	      menuItem.setVisible(true);
	      menuItem = menu.findItem(R.id.action_dif_clear);
	      menuItem.setVisible(true);
      }

      MenuItem menuItem = menu.findItem(R.id.action_search);
      menuItem.setVisible(false);
      return super.onCreateOptionsMenu(menu);
       
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  int id = item.getItemId();
	  // On phones, up walks back through difView or finishes. On tablets, it returns the results
	  // pane from child 1 to child 0 and logs the selection view, or finishes if the pane is
	  // already on child 0.
	  if (id == android.R.id.home) {
		  if (!UBActivity.getTabMode()) {
			  if (difView.canGoBack()) {
					goBackDIF();
			  }
			  else {
				  finish();
			  }
		  }
		  else {
			  if (difResultsTablet.getDisplayedChild() == 1) {
				  difResultsTablet.setDisplayedChild(0);
				  ((UBAndroid) getApplication()).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.drugselection_view, null, "displayed", 
					        this.getClass().getSimpleName(), "");

			  }
			  else
				  finish();
			  
		  }
	    return true;
	  }

	  // Clear empties the stored selected drugs, the single-drug selection and the noInteractions
	  // cache, and only then refreshes the lists and counts so they show the empty state.
	  if (id == R.id.action_dif_clear) {
		    DIFSelectedDB.getInstance(DIFActivity.this).removeAllDrugs();
		    DrugListAdapter.curSinglePos = DrugListAdapter.CUR_SINGLE_NONE;
		    DIFDB.noInteractions.clear();
		    
		    if (UBActivity.getTabMode()) {
		    	difResultsTablet.refreshInteractions();
		    } 
		    	
		    
		    difView.updateSelectedNumber();
		    difView.refreshBothDrugLists();		//for findDrugs portion

			if (UBActivity.getTabMode()) { // done after the refreshes
				
			    difResultsTablet.updateEffectsDupesBanner(null, 0, 0);
			    difResultsTablet.tabletBannerClear();
			    
			    difView.clearAndResetFindDrugsList();
			}
			else {
				// On phones, -1 is passed as the interaction count when resetting the banner.
				difView.updateBanner(difCategory, -1);
				difView.clearAndResetFindDrugsList();
			}

		    Toast.makeText(DIFActivity.this, R.string.dif_clear_message, Toast.LENGTH_SHORT).show();
		    return true;
	   }
	  
	  // Opens the category's about record at page 0: IndexAndRecActivity on tablets,
	  // RecordActivity on phones. The result arrives at the empty onActivityResult below.
	  if (id == R.id.action_dif_info) {
		    int about_rec = getAboutCode();
		    
		    if (getTabMode()) {
		    	IndexRecord ir = new IndexRecord(new RecordUrl(about_rec,0), null);
		    	Intent intent = new Intent();
		    	intent.setClass(DIFActivity.this, IndexAndRecActivity.class);
		    	intent.putExtra(IntentExtraField.record.name(), ir);
		    	startActivityForResult(intent, 0);
		    }
		    else {
		    	IndexRecord ir = new IndexRecord(new RecordUrl(about_rec,0), null);
		    	Intent intent = new Intent();
		    	intent.setClass(DIFActivity.this, RecordActivity.class);
		    	intent.putExtra(IntentExtraField.record.name(), ir);
		    	startActivityForResult(intent, 0);
		    }
		    return true;
	   }

	  return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Both modes refresh the interactions for the new selection and then update the selected-drug
	 * count shown by difView.
	 */
	public void onDrugSelected(int pos) {
		if (!UBActivity.getTabMode()) {
			difView.refreshInterations();
		} 
		else {
			DrugListAdapter.curSinglePos = DrugListAdapter.CUR_SINGLE_NONE;// if all drugs, no single drug
			difResultsTablet.refreshInteractions();
		}
		
		difView.updateSelectedNumber();
    }
    
    public void onSelDrugSelected(int pos) {
    	if (!UBActivity.getTabMode()) {
    		difView.refreshInterations();
    	}
    	else
    		difResultsTablet.refreshInteractions();
    	
    	difView.updateSelectedNumber();
    }
    
    /**
     * A single drug's interactions go to the results pane on tablets and to difView on phones.
     */
    public void onSingleDrugSelected(Drug rec) {
    	
		if (getTabMode()) {
			difResultsTablet.showSingleInteractions(rec);
	    }
    	else {
    		difView.showSingleInteractions(rec);
    	}
    }
    
    /**
     * -1 closes the activity, 0 restores the action bar, and any other value is ignored.
     */
    public void onInteractionSelected(int viewNum) {
		if (viewNum == -1)
			finish();
		else if (viewNum == 0)
			setupActionBar();	
			
    }
    
    /**
     * Stores the count for back navigation. The tablet results banner also receives the duplicate
     * count, while difView's banner is updated in both modes.
     */
    public void onInteractionsChanged(int numInteractions, int drugDupes) {
    	this.numInteractions = numInteractions; 
    	
    	if (getTabMode()) {
    			difResultsTablet.updateEffectsDupesBanner(null, numInteractions, drugDupes);
    	}
   			difView.updateBanner(difCategory, numInteractions);

    }
    
    @Override
    public void onBackPressed() {
    	// Back first walks difView's history, then on tablets returns the results pane from child
    	// 1 to child 0, and otherwise falls to the default behaviour.
    	if (difView.canGoBack()) {
    		goBackDIF();
    	}
    	else if (UBActivity.getTabMode()) {
    		if (difResultsTablet != null && difResultsTablet.getDisplayedChild() == 1) {
    			difResultsTablet.setDisplayedChild(0);
    			((UBAndroid) getApplication()).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.drugselection_view, null, "displayed", 
  					        this.getClass().getSimpleName(), "");
    		}
    		else {
    			super.onBackPressed();
    		}
    	}
    	else {
    		super.onBackPressed();
    	}
    }
    
    public Category getCategory() {
		return difCategory;
	}
    
	/**
	 * Tablets rebuild both panes for the new size, while phones only reset the banner. The menu is
	 * rebuilt in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
	   super.onConfigurationChanged(config);

	   if (getTabMode()) {
		   	searchFormRL.removeAllViews();
	   		searchResultsRL.removeAllViews();
	   		initTabletDIF();

	   		if (indexPanel != null) {
	   			indexPanel.changedConfiguration(config);
	   		}
	   		
	   	}
	   	else {
	   		difView.setBanner(difCategory);
	   	}
	   	
	   	invalidateOptionsMenu();
    }

	/**
	 * Removes each regular expression in the list from the name. The single entry removes the
	 * literal text " (lifestyle factor)" including its leading space, so "Alcohol (lifestyle
	 * factor)" becomes "Alcohol"; the parentheses are escaped because replaceAll takes a regex.
	 */
	public static String drugReplaces(String drugName) {

		String result = drugName;

		ArrayList<String> entities = new ArrayList<String>();
		
		entities.add(" \\(lifestyle factor\\)"); 
		// each entry is a regular expression removed from the name
		for (String entity : entities) { 
			result = result.replaceAll(entity, "");
		}
		
		return result;
	}
	
	/**
	 * Looks up the category twice. The "default" property wins if it parses as an int. Otherwise
	 * the "cdr" property is tried, and if that is missing or unparsable the built-in code is
	 * returned. For example, default "abc" and cdr "77" log one error and return 77.
	 */
	public int getAboutCode() {
		String drugAboutStr = CategoriesDB.getCategoriesDB(DIFActivity.this)
				.getCategory(DIFActivity.this, difCategory.getCatCode())
				.getProperty(DIFActivity.this, "default");
		
		int cdrCode = 1245000;
		if (drugAboutStr != null) {
			try {
				return Integer.parseInt(drugAboutStr);
			}
			catch (NumberFormatException nfe) {
				Log.e(TAG, "getAboutCode()-> " + nfe.getMessage());
			}
		}

		// fall back to the cdr property
		drugAboutStr = CategoriesDB.getCategoriesDB(DIFActivity.this)
				.getCategory(DIFActivity.this, difCategory.getCatCode())
				.getProperty(DIFActivity.this, "cdr");
		if (drugAboutStr != null) {
			try {
				cdrCode = Integer.parseInt(drugAboutStr);
			}
			catch (NumberFormatException nfe) {
				Log.e(TAG, "getAboutCode()-> " + nfe.getMessage());
			}
		}
		
		return cdrCode;
	}
	
    /**
     * Results from records started by this activity are not acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
	}
	
    /**
     * Sets the title for children 0 to 2; any other value leaves the title unchanged but still
     * rebuilds the menu.
     */
    public void updateActionBar(int viewNum) {
    	 switch (viewNum) {
    	  case 0:
    		  getSupportActionBar().setTitle(getString(R.string.app_title));
    		  break;
    	  case 1:
    		  getSupportActionBar().setTitle(getString(R.string.dif_category_name));
    		  break;
    	  case 2:
    		  getSupportActionBar().setTitle(getString(R.string.dif_effects_header));
    		  break;
    	  }
    	  invalidateOptionsMenu();
    }
    
    /**
     * Steps back one child. Landing on child 1 with zero interactions steps back again to child 0:
     * from child 2 with numInteractions 0, it goes 2 to 1 to 0 and the title becomes the app
     * title.
     */
    private void goBackDIF() {
    	if (difView.canGoBack()) {
			difView.showPrevious();
			
			// Only a single step that lands on child 0 clears and resets the find-drugs list; the
			// double step below does not.
			if (difView.getDisplayedChild() == 0) {
				getSupportActionBar().setTitle(getString(R.string.app_title));
				setupActionBar();
				difView.clearAndResetFindDrugsList();
			}
			else if (difView.getDisplayedChild() == 1 && numInteractions == 0) {
				difView.showPrevious();
				getSupportActionBar().setTitle(getString(R.string.app_title));
				setupActionBar();
			}
			else if (difView.getDisplayedChild() == 1) {
				getSupportActionBar().setTitle(getString(R.string.dif_category_name));
			}
			else if (difView.getDisplayedChild() == 2) {
				getSupportActionBar().setTitle(getString(R.string.dif_effects_header));
			}
			invalidateOptionsMenu();
		} 
    	else
    		setupActionBar();
    }


	/**
	 * Lets other views read the last count reported by onInteractionsChanged.
	 */
	public int getNumInteractions() {
		return numInteractions;
	}

}
