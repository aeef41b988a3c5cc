/*
 * Shows one category's content, taken from the launching intent, and routes by the category's
 * type. Journal and plain content categories get an in-activity view, while web, drug-interaction
 * and Grasp categories hand off to another screen and finish at once. The views report taps and
 * title changes back through the Handler fields, which start record or journal screens and rewrite
 * the custom action bar. Back, home and child-activity results step backwards inside the current
 * view before leaving, or reopen the index of a different category.
 */
package com.quanetix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quanetix.android.alerts.AppSkillsManager;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.DrugInteractionsCategory;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.category.IndexNodeCategory;
import com.quanetix.android.category.JournalCategory;
import com.quanetix.android.category.WebCategory;
import com.quanetix.android.dif.DIFActivity;
import com.quanetix.android.drawer.NavDrawer;
import com.quanetix.android.flashcards.DeckOld;
import com.quanetix.android.model.CategoryListModel;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Journal;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.resource.ResourceRec;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.utility.UBUrl;
import com.quanetix.android.view.InAppWebView;
import com.quanetix.android.view.IndexView;
import com.quanetix.android.view.InteractionsView;
import com.quanetix.android.view.JournalsView;

public class IndexActivity extends UBActivity  {

	/**
	 * Set once in onCreate from the intent extras; it stays null if the intent had no extras or no
	 * category.
	 */
	private Category category = null;
	/**
	 * Holds a JournalsView or an IndexView; it stays null when onCreate returns early or hands off
	 * to another screen, so every use checks it or its type first.
	 */
	private ViewGroup indexView = null;

	private NavDrawer drawer;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		drawer = new NavDrawer();

		
		Bundle extras = getIntent().getExtras(); 

		if (extras != null) {

			// Without extras the whole setup is skipped and no content view is set.
			category = (Category)extras.get(IntentExtraField.category.name());
			if (category == null) {
				//IntentExtraField.category is required
				return;
			}



			// The custom action bar view must be installed before setUpTopBanner, because that
			// method reads it back through getCustomView.
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			RelativeLayout relativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.actionbar_title_rl, null);
			actionBar.setCustomView(relativeLayout);



            setUpTopBanner(this, category.getName());


			final View.OnClickListener searchListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, SearchActivity.class);
					startActivityForResult(intent, 0);
				}
			};
			

			
			// Web, drug-interaction and Grasp categories finish right after launching their
			// target, so only journal and content categories reach setContentView.
			if (category instanceof JournalCategory) {
				indexView = new JournalsView(this, (JournalCategory)category, journalItemHandler, searchListener);
			} else if (category instanceof WebCategory) {
				UBUrl.webLaunch(((WebCategory)category).getUrl(), this, getString(R.string.home));
				finish();
				return;
			} else if (category instanceof DrugInteractionsCategory) {
				Intent intent = new Intent(IndexActivity.this, DIFActivity.class);
				intent.putExtra(IntentExtraField.dif_category.name(), category);
				startActivity(intent);
				finish();
				return;
			} else if (category instanceof GraspCategory) {
				GraspCategory graspCategory = (GraspCategory)category;
				UBActivity.openGraspActivity(this, graspCategory, null, false);
			
				finish();
				return;
			} else {
				indexView = new IndexView(this, (ContentCategory)category, indexItemHandler, updateActionBarHandler);
			}		
	
			
			setContentView(indexView);
			
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSupportActionBar().setElevation(0);
			
			if (indexView instanceof IndexView && category instanceof ContentCategory) {				
				IndexView view = (IndexView)indexView;
				ContentCategory contentCategory = (ContentCategory)category;

				// -1 means no node was requested; the category's "firstindex_mobile" property is
				// used instead, and if that name also maps to -1 the view keeps its default
				// position.
				int indexNode = extras.getInt(IntentExtraField.index_node.name(), -1);
				String indexPath = extras.getString(IntentExtraField.index_path.name(), null);
				if (indexNode != -1) {
					view.setIndexNode(contentCategory, indexNode, indexPath);
				} else {
					// fall back to the category's configured first index node, if any
					String firstIndexName = contentCategory.getProperty(this, "firstindex_mobile");
					if (firstIndexName != null) {
						indexNode = view.getNodeNumFromName(firstIndexName);
						if (indexNode != -1) {
							view.setIndexNode(contentCategory, indexNode, indexPath);
						}
					}
				}
			}

			// Reached only for journal and content categories, since the other branches return
			// earlier.
			AppSkillsManager.recordCatSkill(this, category);
		
		}  
	}


	

	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, including when returning from a record screen, so favourites and
		// history reflect changes made there.
		if (indexView instanceof IndexView) {
			((IndexView)indexView).updateFavsAndHistory();
		}
	}



	@Override
	public void onRefresh() { 
		// A second pull while a sync is pending starts no new sync; the flag is cleared only when
		// indexActivityPostCheckHandler receives its message.
		if (!isRefreshing){
			callOpenSync(true, indexActivityPostCheckHandler);
		}		
		isRefreshing = true;
	}

	private boolean isRefreshing = false;
	/**
	 * Called when the sync started by onRefresh is done; it stops the swipe spinner and lets the
	 * next refresh start a sync again.
	 */
	private Handler indexActivityPostCheckHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			if (swipeLayout != null){
				swipeLayout.setRefreshing(false);
			}
			//reset boolean
			isRefreshing = false;
			return true;
		}
	});
	

	/**
	 * Expects msg.obj to hold the record key and msg.arg1 its record type; a message with a null
	 * key opens nothing.
	 */
	private Handler indexItemHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			
			String key = (String)msg.obj;


			if (key != null) {

				int recType = msg.arg1;

				// Casting to ContentCategory is valid because IndexView is only built for the
				// final else branch in onCreate, which casts the category the same way.
				IndexRecord record = new IndexRecord(new RecordUrl(key), (ContentCategory) category);

				Intent intent = new Intent();
				// an exam record opens in ExamActivity
				intent.setClass(IndexActivity.this, (recType == Record.TYPE_EXAM ? ExamActivity.class : RecordActivity.class));
				intent.putExtra(IntentExtraField.record.name(), record);
				startActivityForResult(intent, 0);
			}
			
			return false; 
		}
	});
	

	/**
	 * msg.arg1 and msg.obj become the journal's first and third constructor arguments, and 0L is
	 * passed as the fourth; the journal opens in RecordActivity.
	 */
	private Handler journalItemHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {


			Intent intent;
			
			Journal journal = new Journal(msg.arg1, (ContentCategory)category, (String)msg.obj, 0L);
			intent = new Intent();
			intent.setClass(IndexActivity.this, RecordActivity.class);
			intent.putExtra(IntentExtraField.record.name(), journal);
			startActivityForResult(intent, 0);

			return false;
		}
	});	

	
	/**
	 * When msg.obj carries a deck, opens GraspStudyActivity with the deck's id and the current
	 * category; a null deck does nothing.
	 */
	private Handler deckItemHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			DeckOld deck = (DeckOld)msg.obj;
			if (deck != null) {				
				
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, GraspStudyActivity.class);

				intent.putExtra(IntentExtraField.deck_id.name(), deck.getID());
				intent.putExtra(IntentExtraField.category.name(), category);
				startActivityForResult(intent, 0);
			}
			
			return false;
		}
	});		

	/**
	 * msg.obj carries the label of the node now shown; the action bar is only changed for an
	 * IndexView, which is top level when the category is not an IndexNodeCategory and the view has
	 * no history to go back to.
	 */
	private Handler updateActionBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (IndexActivity.this != null) {
				String label = (String)msg.obj;

				boolean isTopLevel;
				ActionBar actionBar = getSupportActionBar();

				if (category != null && indexView != null && indexView instanceof IndexView) {
					IndexView view = (IndexView)indexView;
					isTopLevel = !(category instanceof IndexNodeCategory) && !view.canGoBack();
					boolean visibility = view.getListTopBannerVisible();
					updateActionBar(IndexActivity.this, actionBar, category.getName(), label, isTopLevel, visibility);
				}
			}

			return false;
		}
	});		
		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back inside the view's own history; only when it cannot does the
		// default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (indexView != null) {
				if ((indexView instanceof IndexView) && ((IndexView)indexView).canGoBack()) {
					((IndexView)indexView).goBack();
					return true;
				} else if ((indexView instanceof InteractionsView) && ((InteractionsView)indexView).canGoBack()) {
					((InteractionsView)indexView).goBack();
					return true;							
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 

		// Refreshes the journal view's category icon and title after a configuration change such
		// as rotation.
		if (category instanceof JournalCategory) {
			((JournalsView)indexView).updateCatIconAndTitle(this);
		} else if (category instanceof DrugInteractionsCategory) {
			((InteractionsView)indexView).updateCatIcon();
		} else if (category instanceof GraspCategory) {
			//nothing to do
		}    		        
	}	
	
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {	

		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
		}


		if (bundle != null) {
		
			// A go_index result either closes this screen, when the app has just one category, or
			// switches index. For example, a result with cat_code 7 while showing category 5 opens
			// category 7's index, while cat_code 5 with reset_index set rewinds this view to its
			// root instead.
			String goIndex = bundle.getString(IntentExtraField.go_index.name());
			if (goIndex != null) {
				if (CategoryListModel.hasSingleCat(this)) {
					finish();
				} else {

					int catCode = bundle.getInt(IntentExtraField.cat_code.name(), -1);
					int indexNode = bundle.getInt(IntentExtraField.index_node.name(), -1);
					boolean resetIndex = bundle.getBoolean(IntentExtraField.reset_index.name(), false);
					boolean isNewCat = openIndexIfNew(this, category, catCode, indexNode, true);
					if (resetIndex && !isNewCat) {
						if (indexView != null && indexView instanceof IndexView) {
							((IndexView)indexView).goAllTheWayBack();
						}
					}
				}
				return;
			} 
			
			// A child screen asked for the journal list to be reloaded from the web.
			if (category instanceof JournalCategory && bundle.getBoolean(IntentExtraField.update_journals_from_web.name(), false)) {
		
				JournalsView journalsView = (JournalsView)indexView;
				JournalsView.updateJournalsFromWeb(this);

			}
		
		}
		
		// Any other result, including a cancelled one with no extras, refreshes the list so
		// changes made in the child screen show up.
		if (indexView != null && indexView instanceof IndexView) {
			((IndexView)indexView).notifyListModelChange();
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
	

	/**
	 * Create the activity menu
	 * 
	 * @param menu The menu
	 * 
	 * @return true indicating success
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        
		// The add/remove journal item is shown only for a journal category that has a "UAL"
		// resource, the same lookup showAddRemoveJournalWeb uses to build its URL.
		if ((category instanceof JournalCategory) && ResourceDB.getResourceDB(this).getResourceByExtra(this, category.getName(), "UAL") != null) {
        	menu.findItem(R.id.action_add_remove_journal).setVisible(true);
        }

		super.onCreateOptionsMenu(menu);
        return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// Home steps back inside the view like the Back key, but it finishes the screen only when
		// indexView exists and cannot go back.
		if (id == android.R.id.home) {
			if (indexView != null) {
				if ((indexView instanceof IndexView) && ((IndexView)indexView).canGoBack()) {
					((IndexView)indexView).goBack();
					return true;
				} else if ((indexView instanceof InteractionsView) && ((InteractionsView)indexView).canGoBack()) {
					((InteractionsView)indexView).goBack();
					return true;
				}
				finish();
			}
			return true;
		} else if (id == R.id.back_button) {
			if (indexView != null) {
				if ((indexView instanceof IndexView) && ((IndexView)indexView).canGoBack()) {
					((IndexView)indexView).goBack();
					return true;
				} else if ((indexView instanceof InteractionsView) && ((InteractionsView)indexView).canGoBack()) {
					((InteractionsView)indexView).goBack();
					return true;
				}
			}
			return true;
		} else if (id == R.id.action_search) {
			showSearchDialog();
			return true;
		} else if (id == R.id.action_add_remove_journal) {
			showAddRemoveJournalWeb();
			return true;
		} else {

			// remaining item ids are MenuType ordinals
			MenuType mode = MenuType.values()[item.getItemId()];

			switch (mode) {
				case update_content:
					callOpenSync();
					break;
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Chooses one of three headers: the centrals banner when isCentralsApp is true, the unbound
	 * banner when the label equals the app_title string, and otherwise the plain title row showing
	 * the full_name_of_app string.
	 */
	private static void setUpTopBanner(AppCompatActivity activity, String label) {
		ActionBar actionBar = activity.getSupportActionBar();
		RelativeLayout relativeLayout = (RelativeLayout)actionBar.getCustomView();
		RelativeLayout unboundBannerRl = relativeLayout.findViewById(R.id.unbound_banner_rl);
		RelativeLayout centralsBannerRl = relativeLayout.findViewById(R.id.centrals_banner_rl);
		LinearLayout title1Ll = relativeLayout.findViewById(R.id.title_1_ll);

		if (isCentralsApp(activity)) {
			unboundBannerRl.setVisibility(View.GONE);
			centralsBannerRl.setVisibility(View.VISIBLE);
			title1Ll.setVisibility(View.GONE);		
		} else if (label.equals(activity.getString(R.string.app_title))) {
				unboundBannerRl.setVisibility(View.VISIBLE);
				centralsBannerRl.setVisibility(View.GONE);
				title1Ll.setVisibility(View.GONE);		
		} else {
				unboundBannerRl.setVisibility(View.GONE);
				centralsBannerRl.setVisibility(View.GONE);
				title1Ll.setVisibility(View.VISIBLE);	

				updateTopTitle(relativeLayout, activity.getString(R.string.full_name_of_app));		
		}
	}


	/**
	 * Starts an index for catCode only when it differs from the current content category's code.
	 * For example, with the current code 5, catCode 5 returns false and does nothing, while
	 * catCode 7 finishes this screen if shouldFinish is set, starts category 7 at indexNode and
	 * returns true. A catCode of -1 never opens anything, and a current category that is not a
	 * ContentCategory counts as code -1, so any valid catCode opens.
	 */
	public static boolean openIndexIfNew(Activity activity, Category currentCategory, int catCode, int indexNode, boolean shouldFinish) {
		
		boolean openedNewIndex = false;
		if (catCode != -1) {
			int currentCatCode = -1;
			if (currentCategory != null) {
				if (currentCategory instanceof ContentCategory) {
					currentCatCode = ((ContentCategory)currentCategory).getCatCode();
				}
			}
			if (currentCatCode == -1 || currentCatCode != catCode) {
				if (shouldFinish) {
					// finish only marks the activity to close, so the new index below is still
					// started from it.
					activity.finish();
				}

				ContentCategory category = CategoriesDB.getCategoriesDB(activity).getCategory(activity, catCode);

				Intent intent = new Intent();
				intent.setClass(activity, IndexActivity.class);
				intent.putExtra(IntentExtraField.category.name(), category);
				intent.putExtra(IntentExtraField.index_node.name(), indexNode);
				activity.startActivityForResult(intent, 0);
				openedNewIndex = true;

			}
		}
		return openedNewIndex;
	}


	private void showSearchDialog() {
		Intent i = new Intent();
		i.setClass(this, SearchActivity.class);
		startActivityForResult(i, 0);
	}	


	/**
	 * At the top level, a visible list banner brings back the full banner set chosen by
	 * setUpTopBanner, and otherwise the title row shows the category name; below the top level the
	 * title row shows the node label instead.
	 */
	public static void updateActionBar(AppCompatActivity activity, ActionBar actionBar, String categoryName, String label, boolean isTopLevel, boolean listTopBannerVisible) {
		RelativeLayout relativeLayout = (RelativeLayout)actionBar.getCustomView();
		RelativeLayout unboundBannerRl = relativeLayout.findViewById(R.id.unbound_banner_rl);
		RelativeLayout centralsBannerRl = relativeLayout.findViewById(R.id.centrals_banner_rl);
		LinearLayout title1Ll = relativeLayout.findViewById(R.id.title_1_ll);

		if (isTopLevel) {
			if (listTopBannerVisible) {
				setUpTopBanner(activity, categoryName);
			} else {
				unboundBannerRl.setVisibility(View.GONE);
				centralsBannerRl.setVisibility(View.GONE);
				title1Ll.setVisibility(View.VISIBLE);	

				updateTopTitle(relativeLayout, categoryName);
			}
		} else {
			unboundBannerRl.setVisibility(View.GONE);
			centralsBannerRl.setVisibility(View.GONE);
			title1Ll.setVisibility(View.VISIBLE);	

			updateTopTitle(relativeLayout, label);
		}
	}	

	/**
	 * Leaves the title unchanged when the layout has no title_1_tv view.
	 */
	public static void updateTopTitle(RelativeLayout relativeLayout, String label1) {
		TextView textView = relativeLayout.findViewById(R.id.title_1_tv);
		if (textView != null) {
			textView.setText(label1);
		}
	}

    private void showAddRemoveJournalWeb() {
		// Does nothing when the category has no "UAL" resource.
		ResourceRec resourceRec = ResourceDB.getResourceDB(this).getResourceByExtra(this, category.getName(), "UAL");
		
		if (resourceRec != null) {
			String url = resourceRec.getBlobAsString();
			String token = PropsLoader.getProperties(this).getCustomerKey();

			// The stored URL holds a %id% placeholder that is replaced by the value from
			// getCustomerKey.
			url = url.replace("%id%", token);
			
			int code = UBActivity.getConnectionType(this);
			// A connection type of -1 means no network, so a no-connection dialog is shown instead
			// of the page.
			if (code == -1) {
				Dialog dialog = UBActivity.getNoConnectionDialog(this);
				dialog.show();
			} else {
				
				if (getTabMode()) {
					Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					
					InAppWebView inAppWebView = new InAppWebView(this, url, null, false, null, false, false, null);

					
					dialog.setContentView(inAppWebView.getView());
					dialog.setCanceledOnTouchOutside(true);
			        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			            @Override
			            public void onDismiss(DialogInterface dialogInterface) {
			                // The journal list is reloaded from the web on dismiss because the
			                // page may have added or removed journals.
			                JournalsView.updateJournalsFromWeb(IndexActivity.this);
			            }
			        });
					android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

					DisplayMetrics displayMetrics = UBActivity.getDisplayMetrics(this);
					// Makes a square dialog from the shorter screen side less 70 pixels; for
					// example, an 800 by 1280 screen gives a 730 by 730 dialog.
					int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - 70;
					int height = width; 
					params.gravity = Gravity.CENTER;
							
					params.width = width;
			        params.height = height;		

				    params.dimAmount=0.5f;
				    params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				    dialog.getWindow().setAttributes(params);
					
				    dialog.show();
				} else {
					
					// On phones the page opens full screen in WebActivity, and its result comes
					// back through onActivityResult.
					Intent intent = new Intent();
					intent.putExtra(IntentExtraField.category.name(), category);
					intent.putExtra(IntentExtraField.url.name(), url);
					intent.setClass(this, WebActivity.class);
					startActivityForResult(intent, 0);
				}
				
			}
		}
	}	
	
	
}
