/*
 * Builds a search screen with an index tab and, when available, a full-text tab, and shows stored
 * search history while the box is empty. Each edit goes through the TextWatcher: on the index tab
 * it starts a background index search, and on the full-text tab it fetches word suggestions.
 * Workers post results to Handlers on the caller's looper, which load them into the shared
 * adapters on searchLV inside searchVF. Workers lock on this view and loop while pendingSearchText
 * changes mid-search, so they deliver results for the latest text. Choosing an entry either pushes
 * a sub-index page onto searchVF or sends the entry to resultSelectHandler and records the term. A
 * bar of icons for the categories that produced hits lets the user narrow the last search.
 */
package com.quanetix.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.alerts.AppSkillsManager;
import com.quanetix.android.alerts.UBAppSkill;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.CategorySearchItem;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.index.Index;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.model.IndexSearchResultsListModel;
import com.quanetix.android.model.SearchResultsListModel;
import com.quanetix.android.model.SuggestionsListModel;
import com.quanetix.android.search.FTAutoComplete;
import com.quanetix.android.search.FTSearch;
import com.quanetix.android.search.SearchHistoryDB;
import com.quanetix.android.search.SearchResult;
import com.quanetix.android.search.SuggestedWord;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * The flipper's only child is containerFrame, and every widget below is looked up inside it.
 */
public class SearchView extends ViewFlipper 
{
	public static final String TAG = "ub_search";
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 15589;
	/**
	 * Holds the newest text to search. The UI thread writes it, and each worker compares it with
	 * its own copy to decide whether to search again. The category filter bar also reuses it to
	 * re-run the last search.
	 */
	private String pendingSearchText = "";
	/**
	 * Points at the last index or suggestion worker. Their handlers set it back to null when they
	 * finish, and fulltextSearch interrupts it before starting its own worker, which it does not
	 * store here.
	 */
	private Thread runningSearchThread;
	/**
	 * srlm holds full-text results, isrlm holds top-level index results and slm holds suggestions;
	 * searchLV switches between them.
	 */
	final SearchResultsListModel srlm;
	private IndexSearchResultsListModel isrlm;
	private SuggestionsListModel slm;
	/**
	 * 0 means the index tab and 1 means the full-text tab; setCurTabIndex treats any value other
	 * than 1 as the index tab.
	 */
	private int curTabIndex = 0;
	/**
	 * Loaded once in the constructor, so recordSkill runs at most once for this view, after the
	 * first finished index search.
	 */
	private boolean searchSkillCompleted = false; // For search quick use app tracker, so only increments once.
	
	private Button clearTextB, indexRadio, fulltextRadio;
	private RelativeLayout pbrl, searchHistoryRL;
	private ListView searchLV;
	private ViewFlipper searchVF;
	private TextView messageTV;
	private EditText searchET;
	private Handler resultSelectHandler;
	/**
	 * Holds one icon per category that had hits. Its children's tags are the CategorySearchItem
	 * objects used for filtering.
	 */
	private LinearLayout filterSearchResultsByCatBarLL;
	
	// Index animation directions
	private static final int LEFT = 0, RIGHT = 1, DOWN = 2;
	
	// ARGB colors.
	private int medlBGColor = -1;
	
	// Keeps track of which categories can be searched
	private HashMap<String, CategorySearchItem> csiList;
	
	/**
	 * The listeners read clearTextB and slm only when they fire, and those fields are assigned
	 * further down. This works because the constructor itself never changes the text.
	 */
	@SuppressLint("SetTextI18n")
	public SearchView(final UBActivity activity, 
					  final ViewGroup containerFrame, 
					  Category category,
					  Handler resultSelectHandler) 
	{
		super(activity);
		
		((UBAndroid)activity.getApplication()).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.search_index,
				"search_term", "displayed", getClass().getSimpleName(), "");
		
		searchLV = containerFrame.findViewById(R.id.search_lv);	
		filterSearchResultsByCatBarLL = containerFrame.findViewById(R.id.filter_search_results_by_cat_bar_ll);
		searchVF = containerFrame.findViewById(R.id.search_vf);
		messageTV = containerFrame.findViewById(R.id.search_message_tv);
		searchHistoryRL = containerFrame.findViewById(R.id.search_history_rl);
		pbrl = containerFrame.findViewById(R.id.search_prog_bar_rl);
		this.resultSelectHandler = resultSelectHandler;
		indexRadio = containerFrame.findViewById(R.id.indexTab);
		fulltextRadio = containerFrame.findViewById(R.id.fulltextTab);
		
		// Passing a null theme gives the plain resource color.
		medlBGColor = ResourcesCompat.getColor(getResources(), R.color.medl_bg_color, null);
		
		// Makes index tab current
		indexRadio.setPressed(true);
		indexRadio.setTextColor(medlBGColor);
		indexRadio.setBackgroundColor(Color.BLACK);
		fulltextRadio.setPressed(false);
		fulltextRadio.setTextColor(Color.BLACK);
		fulltextRadio.setBackgroundColor(medlBGColor);
		
		// Without full text the tab strip is hidden, and the index tab set up just above stays
		// current.
		if (!UBActivity.hasFulltextSearch())
		{
			LinearLayout searchTabLayout = containerFrame.findViewById(R.id.searchtabLayout);
			searchTabLayout.setVisibility(GONE);
		}
		
		// Full text search results model
		srlm = new SearchResultsListModel(activity); 

		// Index search results model
		isrlm = new IndexSearchResultsListModel(activity);
		// The list starts with the index adapter, matching curTabIndex 0.
		searchLV.setAdapter(isrlm);
		
		// get list of cats to search.
		csiList = new HashMap<>();
		CategoriesDB catsDB = CategoriesDB.getCategoriesDB(activity);
		// Fills csiList for this creator id.
		catsDB.collectCategorySearchItems(activity, csiList, PropsLoader.getCreatorId(activity), null);

		searchET = containerFrame.findViewById(R.id.search_et);
		// The keyboard's search action runs a full-text search over every category, because index
		// searches already run on each edit. Returning false lets the editor continue its default
		// handling.
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (UBActivity.hasFulltextSearch()) {
						fulltextSearch(activity, true, searchET.getText().toString(), false, csiList.values());
					}
				}
				return false;
			}
		});
		
		// The box starts empty, so history is shown first.
		showSearchHistory(activity);
		
		Button clearB = searchHistoryRL.findViewById(R.id.clear_b); 
		clearB.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String message = activity.getString(R.string.clear_search_history_msg);
				String yesStr = activity.getString(R.string.yes);
				
				// confirm deletion
				UBActivity.showMessageDialogCancelAndOption(activity, message, yesStr, null, new Handler(new Handler.Callback()
                {
    				public boolean handleMessage(Message msg) 
    				{
    					SearchHistoryDB.getInstance(activity).deleteTableContents();
                		hideSearchHistory();
                		return false;
    				}
                }), null);
			}
		});

		ListView historyLV = searchHistoryRL.findViewById(R.id.search_history_lv);
		historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Setting the text fires the TextWatcher, which hides history and starts a search
				// on the current tab.
				if (view instanceof TextView)
				{
					String term = ((TextView)view).getText().toString();
					searchET.setText(term);
					searchET.setSelection(term.length());
				}
			}
		});
		
		searchET.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Empty text shows history, but only when the database holds terms, and hides the
				// clear button.
				if (s.toString().isEmpty()) {
					showSearchHistory(activity);
					clearTextB.setVisibility(GONE);
				}
				else {
					hideSearchHistory();
					clearTextB.setVisibility(VISIBLE);
				}
				boolean isfulltext = false;
				// On the full-text tab, typing only fetches suggestions. Results come from the
				// search action or from tapping a suggestion. Empty text leaves one unclickable
				// no-results row.
				if (curTabIndex == 1) {
					isfulltext = true;
					if (!s.toString().isEmpty())
					{
						messageTV.setText("");
						messageTV.setVisibility(GONE);
						searchVF.removeAllViews();
						searchLV.setAdapter(slm);
						searchVF.addView(searchLV);
						startSuggestionsThread(s.toString(), null);
					}
					else
					{
						ArrayList<SuggestedWord> list = new ArrayList<>();
						SuggestedWord sw = getNoResultsSuggestedWord(activity);
						list.add(sw);
						slm.setResults(list);
						slm.notifyDataSetInvalidated();
						isfulltext = false;
					}
				}
				else {
					// On the index tab every edit, including clearing the box, resets the list to
					// the top level and starts a new index search.
					searchVF.removeAllViews();
					searchLV.setAdapter(isrlm);
					searchVF.addView(searchLV);
					startSearchThread(s.toString());
				}
				// The filter bar is visible only on the index tab with non-empty text. For
				// example, typing "ab" on the full-text tab hides it until a full-text search
				// rebuilds it.
				int visibility = GONE;
				if (!isfulltext && !s.toString().isEmpty()) {
					visibility = VISIBLE;
				}
				filterSearchResultsByCatBarLL.setVisibility(visibility);
			}
		});
		
		// Stays hidden until the watcher sees non-empty text.
		clearTextB = containerFrame.findViewById(R.id.clear_text_b);
		clearTextB.setVisibility(GONE);
		clearTextB.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Clearing fires the watcher, which brings back history.
				searchET.setText(""); //$NON-NLS-1$
			}
		});
		
		
		
		slm = new SuggestionsListModel(activity);
		slm.setEditText(searchET);
		// One listener serves the top-level list and every sub-index list (see
		// slv.setOnItemClickListener(this)), so it handles IndexEntry, SuggestedWord and
		// SearchResult items.
		searchLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				IndexEntry ie;
				ListView lv = (ListView)parent;
				Object itemObj = lv.getAdapter().getItem(position);
				if (itemObj instanceof IndexEntry) {
					ie = (IndexEntry)itemObj;
				}
				else if (itemObj instanceof SuggestedWord) {
					SuggestedWord sw = (SuggestedWord)itemObj;
					// Unclickable rows such as the no-results row do nothing. A clickable
					// suggestion fills the box, which fires the watcher, then empties the
					// suggestion list and runs a full-text search over every category.
					if (sw.isClickable())
					{
						searchET.setText(sw.getWord());
						pendingSearchText = searchET.getText().toString();
						searchET.setSelection(searchET.getText().length());
						ArrayList<SuggestedWord> list = new ArrayList<>();
						slm.setResults(list);
						slm.notifyDataSetInvalidated();
						fulltextSearch(activity, true, searchET.getText().toString(), false, csiList.values());
						filterSearchResultsByCatBarLL.setVisibility(VISIBLE);
					}
					return;
				}
				else {
					// search result from fulltext search, for creating record
					SearchResult sr = (SearchResult)itemObj;
					// create an index entry from this search result
					ie = new IndexEntry(sr.getTitle(), sr.getDocid(), 0, sr.getCatCode(), false, false,
							null, null, null, 1, "");
					ie.setSearchString(searchET.getText().toString());
				}
				// An id of -1 marks a back row. The flipper slides right to the previous page and
				// then drops the page that holds this list, which is lv's parent layout.
				if (ie.getId() == -1) {
					// back button, go back to previous index level (hide an instance of sub_index_ll)
					setupIndexAnimation(activity, RIGHT);
					searchVF.showPrevious();
					searchVF.removeViewInLayout((View) lv.getParent());
				}
				else {
					// A sub-index entry builds a new page with its own model and list, and its
					// header row serves as a back control.
					if (ie.isSubindex()) {
						// Expand sub index layout.
						LayoutInflater li = activity.getLayoutInflater();
						final LinearLayout ll = (LinearLayout)li.inflate(R.layout.search_subindex_ll, null);
						IndexSearchResultsListModel isrlm2 = new IndexSearchResultsListModel(activity);
						ListView slv = ll.findViewById(R.id.lv);
						slv.setAdapter(isrlm2);
						TextView tv = ll.findViewById(R.id.sub_index_tv);
						tv.setText(ie.getName());
						RelativeLayout rl = ll.findViewById(R.id.sub_index_rl);
						// Paints the header and its first two children orange on press and white
						// on release. It returns false so the click listener still fires.
						rl.setOnTouchListener(new OnTouchListener() 
						{
							
							@Override
							public boolean onTouch(View v, MotionEvent event) 
							{
								switch (event.getAction())
								{
								case MotionEvent.ACTION_DOWN:
									v.setBackgroundColor(Color.argb(255, 255, 165, 0));
									RelativeLayout rl1 = (RelativeLayout)v;
									View rl1c0 = rl1.getChildAt(0);
									rl1c0.setBackgroundColor(Color.argb(255, 255, 165, 0));
									View rl1c1 = rl1.getChildAt(1);
									rl1c1.setBackgroundColor(Color.argb(255, 255, 165, 0));
									break;
								case MotionEvent.ACTION_UP:
									v.setBackgroundColor(Color.WHITE);
									RelativeLayout rl2 = (RelativeLayout)v;
									View rl2c0 = rl2.getChildAt(0);
									rl2c0.setBackgroundColor(Color.WHITE);
									View rl2c1 = rl2.getChildAt(1);
									rl2c1.setBackgroundColor(Color.WHITE);
									break;
								default:
									break;
								}
								return false;
							}
						});

						// The click removes the current sub-index page from searchVF, using the
						// right-slide animations.
						rl.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								v.setBackgroundColor(Color.argb(255, 255, 165, 0));
								RelativeLayout rl0 = (RelativeLayout)v;
								View rl1c0 = rl0.getChildAt(0);
								rl1c0.setBackgroundColor(Color.argb(255, 255, 165, 0));
								View rl1c1 = rl0.getChildAt(1);
								rl1c1.setBackgroundColor(Color.argb(255, 255, 165, 0));
								
								setupIndexAnimation(activity, RIGHT);
								searchVF.removeViewInLayout(searchVF.getCurrentView());
							}
						});
						
						ArrayList<IndexEntry> list = new ArrayList<>();
						CategorySearchItem csi = null;
						// Finds the first search item whose category code matches the entry's. If
						// none matches, no page is added and the tap does nothing.
						Iterator<String> keysIter = csiList.keySet().iterator();
						while (keysIter.hasNext() && csi == null) {
							String catCodeStr = keysIter.next();
							CategorySearchItem csi1 = csiList.get(catCodeStr);
							if (csi1.getCatCode() == ie.getCatCode()) {
								csi = csi1;
							}
						}
						if (csi != null) {
							Index index = csi.getIndex();
							// Copies every item of the entry's sub-index into the new page's list.
							index = index.getSubIndex(ie, 0);
							for (int i = 0; i < index.getSize(); i++) {
								IndexEntry ie2 = index.getItem(null, null, i);
								list.add(ie2);
							}

							// The model receives the last index search text along with the
							// entries.
							isrlm2.setResults(list, pendingSearchText);
							
							searchVF.addView(ll);
							
							// Reusing this listener lets taps inside the new page drill further
							// down or go back, at any depth.
							slv.setOnItemClickListener(this);

							// Slides left to reveal the new page, then sets the right-slide
							// animations so later back steps move the other way.
							setupIndexAnimation(activity, LEFT);
							searchVF.showNext();
							setupIndexAnimation(activity, RIGHT);
						}
					}
					else {
						// done, send message for QA ER to display appropriate medl document
						Message msg = new Message();
						msg.obj = ie;
						resultSelectHandler.sendMessage(msg);
						// record search string
						String searchStr = searchET.getText().toString();
						if (searchStr != null && !searchStr.isEmpty()) {
							SearchHistoryDB.getInstance(activity).addSearchTerm(searchStr);
						}
					}
				}
			}
		});
		
		// The full-text tab switches on ACTION_DOWN and searches, hiding the keyboard if there are
		// results. Returning true consumes every event, so the button's own click handling never
		// runs.
		fulltextRadio.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// full text tab is selected.
					switchToFullTextTab(activity, true, true);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		// The index tab works the same way and re-runs the index search on the current text.
		indexRadio.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// index tab is selected.
					switchToIndexTab(activity, true);
					break;

				default:
					break;
				}
				return true; 
			}
		});

		// for quick use skills setup 
		searchSkillCompleted = 
				AppSkillsManager.isSkillCompleted(activity, UBAppSkill.SkillType.quicksearch.name());
		
		// Wires in the container only after every listener is set.
		addView(containerFrame);
	}

	/**
	 * Rebuilds the filter bar with one icon per category that had hits, each tagged with its
	 * search item. An empty collection hides the bar.
	 */
	private void setUpFilterSearchResultsByCatBarLL(Context context, Collection<CategorySearchItem> catsWithHits) {

		filterSearchResultsByCatBarLL.removeAllViews();

		for (CategorySearchItem csi : catsWithHits) {
			ContentCategory cat = CategoriesDB.getCategoriesDB(context).getCategory(context, csi.getCatCode());
			FrameLayout fl = (FrameLayout) View.inflate(context, R.layout.filtered_search_cat_icon_fl, null);
			ImageView catIconIV = fl.findViewById(R.id.cat_icon_iv);
			fl.setTag(csi);
			CatImageCache.getCatImageCache().getCatIcon(context, cat, catIconIV, false);
			fl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap toggles the icon and re-runs the last search on the selected
					// categories. It passes filteringByCat as true so the bar is not rebuilt and
					// the selection is kept.
					view.setSelected(!view.isSelected());
					ArrayList<CategorySearchItem> selectedCats = getSelectedFilterCatBarCSIs();
					if (curTabIndex == 1) {
						fulltextSearch(context, false, pendingSearchText, true, selectedCats);
					} else {
						startSearchThread(pendingSearchText, true, selectedCats);
					}
				}
			});
			filterSearchResultsByCatBarLL.addView(fl);
		}
		filterSearchResultsByCatBarLL.setVisibility(catsWithHits.isEmpty() ? GONE : VISIBLE);
	}

	/**
	 * Returns the tags of the selected icons, or every value in csiList when none are selected.
	 * For example, deselecting the last of three icons restores the unfiltered search.
	 */
	private ArrayList<CategorySearchItem> getSelectedFilterCatBarCSIs() {
		ArrayList<CategorySearchItem> list = new ArrayList<>();
		for (int i = 0; i < filterSearchResultsByCatBarLL.getChildCount(); i++) {
			View fl = filterSearchResultsByCatBarLL.getChildAt(i);
			if (fl.isSelected()) {
				list.add((CategorySearchItem) fl.getTag());
			}
		}
		if (list.isEmpty()) list.addAll(csiList.values());
		return list;
	}

	/**
	 * Builds a fresh adapter each time so the list matches the database. When there are no terms,
	 * searchVF's visibility is left as it is.
	 */
	@SuppressLint("SetTextI18n")
	private void showSearchHistory(Activity activity) 
	{
		messageTV.setText("");
		messageTV.setVisibility(GONE);
		int numTerms = SearchHistoryDB.getInstance(activity).getNumSearchTermsInDB();
		if (numTerms > 0)
		{
			searchHistoryRL.setVisibility(VISIBLE);
			searchVF.setVisibility(GONE);
			ListView historyLV = searchHistoryRL.findViewById(R.id.search_history_lv);
			historyLV.setAdapter(new SearchHistoryTermAdapter(activity));
		}
		else {
			searchHistoryRL.setVisibility(GONE);
		}
	}
	
	private void hideSearchHistory()
	{
		searchHistoryRL.setVisibility(GONE);
		searchVF.setVisibility(VISIBLE);
	}
	
	/**
	 * Logs an analytics event only on an actual tab change. This method does not swap the adapter;
	 * the full-text handler does that when results arrive. With search false, only the tab's state
	 * and look change.
	 */
	@SuppressLint("SetTextI18n")
	private void switchToFullTextTab(final UBActivity activity, 
									 boolean search, 
									 final boolean hideKeyboardWhenDoneSearching)
	{
		if (curTabIndex != 1) {
			((UBAndroid) activity.getApplication()).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.search_fulltext,
					"search_term", searchET.getText().toString(), getClass().getSimpleName(), "");
		}
		messageTV.setText("");
		messageTV.setVisibility(GONE);
		// Sets full text current
		indexRadio.setPressed(false);
		indexRadio.setTextColor(Color.BLACK);
		indexRadio.setBackgroundColor(medlBGColor);
		fulltextRadio.setPressed(true);
		fulltextRadio.setTextColor(medlBGColor);
		fulltextRadio.setBackgroundColor(Color.BLACK);

		curTabIndex = 1;
		if (search) {
			fulltextSearch(activity, hideKeyboardWhenDoneSearching, searchET.getText().toString(), false, csiList.values());
		}
	}
	
	/**
	 * Resets searchVF to the single top-level list with the index adapter, which drops any
	 * sub-index pages or full-text list.
	 */
	private void switchToIndexTab(UBActivity activity, boolean search)
	{
		if (curTabIndex != 0) {
			((UBAndroid) activity.getApplication()).logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.search_index,
					"search_term", searchET.getText().toString(), getClass().getSimpleName(), "");
		}
		// Sets index current
		indexRadio.setPressed(true);
		indexRadio.setTextColor(medlBGColor);
		indexRadio.setBackgroundColor(Color.BLACK);
		fulltextRadio.setPressed(false);
		fulltextRadio.setTextColor(Color.BLACK);
		fulltextRadio.setBackgroundColor(medlBGColor);
		
		searchVF.removeAllViews();
		searchLV.setAdapter(isrlm);
		searchVF.addView(searchLV);
		curTabIndex = 0;
		if (search) {
			startSearchThread(searchET.getText().toString());	
		}
	}
	
	/**
	 * Makes full text the current tab and runs a full text search on the current search text.
	 */
	public void fulltextSearchFromRecord(UBActivity activity)
	{
		curTabIndex = 1;
		fulltextSearch(activity, true, searchET.getText().toString(), false, csiList.values());
	}
	
	/**
	 * Runs the full-text search on a new thread. Empty text does nothing beyond restyling the tabs
	 * and interrupting the last worker. The handler shows srlm results, or else a no-results row
	 * followed by suggestions.
	 */
	@SuppressLint("SetTextI18n")
	private void fulltextSearch(final Context context, 
								final boolean hideKeyboardWhenDoneSearching,
								final String searchText,
								final boolean filteringByCat,
								Collection<CategorySearchItem> csisToSearch)
	{
		// Sets full text current
		fulltextRadio.setPressed(true);
		fulltextRadio.setTextColor(medlBGColor);
		fulltextRadio.setBackgroundColor(Color.BLACK);
		indexRadio.setPressed(false);
		indexRadio.setTextColor(Color.BLACK);
		indexRadio.setBackgroundColor(medlBGColor);

		// Interrupting ends an index or suggestion worker's retry loop. An interrupted index
		// worker posts null, which its handler ignores apart from hiding the progress bar.
		if (runningSearchThread != null)
		{
			runningSearchThread.interrupt();
		}
		
		if (!searchText.isEmpty())
		{
			pbrl.setVisibility(VISIBLE);
			
			final ArrayList<CategorySearchItem> catsWithHits = new ArrayList<>();
			// The Handler is bound to the calling thread's looper. requireNonNull throws if that
			// thread has no looper.
			final Handler afterThreadHandler = new Handler( Objects.requireNonNull(Looper.myLooper()) )
			{
				@Override
				public void handleMessage(Message msg) 
				{
					ArrayList<SearchResult> result = (ArrayList<SearchResult>)msg.obj;
					if (!result.isEmpty())
					{
						if (hideKeyboardWhenDoneSearching) {
							Context context = getContext();
							// The keyboard is hidden only when there are results, outside tab
							// mode, and only if the caller asked for it.
							if (context != null && !UBActivity.getTabMode()) {
								InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
								if (inputMethodManager != null) {
									inputMethodManager.hideSoftInputFromWindow(searchLV.getWindowToken(), 0);
								}
							}
						}
						srlm.setResults(result, searchText);
						srlm.notifyDataSetInvalidated();
						searchLV.setAdapter(srlm);
						searchVF.removeAllViews();
						searchVF.addView(searchLV);
						// A filter-driven search keeps the existing bar so the user's icon
						// selection is not lost.
						if (!filteringByCat) {
							setUpFilterSearchResultsByCatBarLL(getContext(), catsWithHits);
						}
					}
					else
					{
						SuggestedWord sw = getNoResultsSuggestedWord(context);
						searchVF.removeAllViews();
						searchLV.setAdapter(slm);
						searchVF.addView(searchLV);
						ArrayList<SuggestedWord> list = new ArrayList<>();
						list.add(sw);
						slm.setResults(list);
						slm.notifyDataSetInvalidated();
						// Passing sw lets the suggestion handler put the no-results row first if
						// the text has not changed since.
						startSuggestionsThread(searchText, sw);
						filterSearchResultsByCatBarLL.setVisibility(GONE);
					}
					pbrl.setVisibility(GONE);
				}
			};
			
			Runnable runnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					// Locking on the view means only one worker of any kind runs its search at a
					// time. The handlers on the UI thread never take this lock.
					synchronized (SearchView.this) 
					{
						Log.i(TAG, "Search Value: " + searchText);
						// only search the full text categories that are among csisToSearch.
						ArrayList<ContentCategory> fts  = CategoriesDB.getCategoriesDB(context).getFTSCategories(context);
						ArrayList<ContentCategory> copySearchableCats = new ArrayList<>();
						// For example, full-text categories A, B and C with search items for B, C
						// and D means only B and C are searched.
						for (ContentCategory ftsCat : fts) {
							for (CategorySearchItem csi : csisToSearch) {
								if (ftsCat.getCatCode() == csi.getCatCode()) {
									copySearchableCats.add(ftsCat);
									break;
								}
							}
						}
						FTSearch ftSearch = new FTSearch();
						// multiSearch also fills catsWithHits, which the handler later turns into
						// the filter bar.
						ArrayList<SearchResult> list = ftSearch.multiSearch(context, copySearchableCats, searchText, PropsLoader.getCreatorId(context), catsWithHits);

						Message msg = new Message();
						msg.obj = list;
						afterThreadHandler.sendMessage(msg);
					}
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	/**
	 * The row is marked unclickable so the item listener ignores taps on it.
	 */
	private SuggestedWord getNoResultsSuggestedWord(Context context) {
		String s = context.getString(R.string.no_results);
		SuggestedWord sw = new SuggestedWord(s);
		sw.setClickable(false);
		return sw;
	}
	
	/**
	 * Loads the in and out animations for the given direction. DOWN pairs a slide-down in with a
	 * slide-up out, and any other value leaves the animations unchanged.
	 */
	private void setupIndexAnimation(Context context, int direction)
	{
		switch (direction)
		{
		case LEFT:
		{
			Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slideleftin);
			searchVF.setInAnimation(inAnimation);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slideleftout);
			searchVF.setOutAnimation(outAnimation);
			break;
		}
		case RIGHT:
		{
			Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.sliderightin);
			searchVF.setInAnimation(inAnimation);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.sliderightout);
			searchVF.setOutAnimation(outAnimation);
			break;
		}
		case DOWN:
		{
			Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slidedownin);
			searchVF.setInAnimation(inAnimation);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slideupout);
			searchVF.setOutAnimation(outAnimation);
			break;
		}
		default:
			break;
		}
	}

	public int getCurTabIndex()
	{
		return curTabIndex;
	}
	
	/**
	 * Returns "" rather than null when there is no field or no text.
	 */
	public String getETText()
	{
		String text = "";
		
		if ((searchET != null) && (searchET.getText() != null))
		{
			text = searchET.getText().toString();
			
			if (text == null)
				text = "";
		}
		return text;
	}
	
	/**
	 * Setting the text fires the watcher under the old curTabIndex before the tab switch runs. A
	 * search runs only when the restored text is non-empty.
	 */
	public void setCurTabIndex(UBActivity activity, int curTabIndex, String pendingSearchText)
	{
		if (searchET != null) {
			searchET.setText(pendingSearchText, TextView.BufferType.EDITABLE);
		}
		boolean searchIfNeeded = pendingSearchText.length() > 0;
		
		if (curTabIndex != 1) {
			switchToIndexTab(activity, searchIfNeeded);
		}
		else {
			switchToFullTextTab(activity, searchIfNeeded, !searchIfNeeded);
		}
	}
	
	/**
	 * setText fires the watcher first; this then runs an explicit search over every category on
	 * the chosen kind.
	 */
	public void search(Context context, String searchText, boolean fullText)
	{
		searchET.setText(searchText);
		if (fullText)
			fulltextSearch(context, false, searchText, false, csiList.values());
		else
			startSearchThread(searchText, false, csiList.values());
	}

	public void startSearchThread(String searchText) {
		startSearchThread(searchText, false, csiList.values());
	}
	
	/**
	 * The text is stored in the field before the worker starts, because the worker reads it from
	 * there and watches it for changes.
	 */
	@SuppressLint("SetTextI18n")
	private void startSearchThread(final String pendingSearchText,
								   final boolean filteringByCat,
								   Collection<CategorySearchItem> csisToSearch)
	{
		this.pendingSearchText = pendingSearchText;
		
		pbrl.setVisibility(VISIBLE);
		
		final ArrayList<CategorySearchItem> catsWithHits = new ArrayList<>();
		final Handler afterThreadHandler = new Handler( Objects.requireNonNull(Looper.myLooper()) )
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// A null result means the worker was interrupted, so the list is left unchanged.
				ArrayList<IndexEntry> result = (ArrayList<IndexEntry>)msg.obj;
				if (result != null) {
					isrlm.setResults(result, SearchView.this.pendingSearchText);
					isrlm.notifyDataSetInvalidated();
					// With no hits and non-empty text, the message quotes the text. For "ab" with
					// full text available it reads no_search_results + ` "ab", ` +
					// no_search_results_end, and otherwise it ends with `".`.
					if (isrlm.getCount() == 0) {
						if (!SearchView.this.pendingSearchText.isEmpty()) {
							Context context = getContext();
							String message = context.getString(R.string.no_search_results) + " \"" + SearchView.this.pendingSearchText;
							if (UBActivity.hasFulltextSearch()) {
								message += "\", " + context.getString(R.string.no_search_results_end);
							}
							else {
								message += "\".";
							}
							messageTV.setText(message);
							messageTV.setVisibility(VISIBLE);
						}
						else {
							messageTV.setText("");
							messageTV.setVisibility(GONE);
						}
						searchLV.setVisibility(GONE);
					}
					else {
						messageTV.setText("");
						messageTV.setVisibility(GONE);
						searchLV.setVisibility(VISIBLE);
					}
					// More than one child means sub-index pages are stacked, so they collapse back
					// to the top-level list.
					if (searchVF.getChildCount() > 1) {
						searchVF.removeAllViews();
						searchVF.addView(searchLV);
					}
					if (!filteringByCat) {
						setUpFilterSearchResultsByCatBarLL(getContext(), catsWithHits);
					}
				}
				runningSearchThread = null;
				
				pbrl.setVisibility(GONE);
				
				// Quick guide tracker
				if(!searchSkillCompleted)
				{
					AppSkillsManager.recordSkill(getContext(), UBAppSkill.SkillType.quicksearch.name());
					searchSkillCompleted = true;
				}
			}
		};
		
		final Context context = getContext();
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized (SearchView.this) 
				{
					String searchText = SearchView.this.pendingSearchText;
					
					ArrayList<IndexEntry> result = new ArrayList<>();
					ArrayList<ArrayList<IndexEntry>> categoryResults = new ArrayList<>();
					
					Log.i(TAG, "startSearchThread search thread, searchText: " + searchText);
					boolean pendingSearchTextChanged;
					// Repeats the whole search whenever the text changed during a pass. For
					// example, a pass started for "ab" while the user typed "abc" runs again with
					// "abc".
					do {
						pendingSearchTextChanged = false;
						// clear out old results.
						result.clear();
						// each section along the sorted index has a collection of every category's 
						// results.
						categoryResults.clear();
						// There are three position buckets. The i-th section from each category
						// joins bucket i, so csi.search must return at most three sections or
						// get(i) throws IndexOutOfBoundsException.
						categoryResults.add(new ArrayList<IndexEntry>());
						categoryResults.add(new ArrayList<IndexEntry>());
						categoryResults.add(new ArrayList<IndexEntry>());
						// clear matching cats as well.
						catsWithHits.clear();

						for (CategorySearchItem csi : csisToSearch) {
							ArrayList<ArrayList<IndexEntry>> indexSections = new ArrayList<>();
							int numHits = csi.search(context, indexSections, searchText, false);

							// Add search results to categoryResults
							if (numHits > 0)
							{
								int i = 0;
								for (ArrayList<IndexEntry> section : indexSections)
								{
									categoryResults.get(i++).addAll(section);
								}
								// Only categories with at least one hit go into the filter bar.
								catsWithHits.add(csi);
							}
						}
						for (ArrayList<IndexEntry> sectionList : categoryResults)
						{
							// sort each section alphabetically by name, ignoring case
							sectionList.sort(Comparator.comparing(entry -> entry.getName().toLowerCase()));
							// add each section to the array.
							result.addAll(sectionList);
						}

						// search again if the search text changed while searching
						if (!SearchView.this.pendingSearchText.equals(searchText))
						{
							Log.i("ub_search", "search again");
							pendingSearchTextChanged = true;
							searchText = SearchView.this.pendingSearchText;
						}
					} while (pendingSearchTextChanged && !Thread.currentThread().isInterrupted());
					// An interrupted worker posts null so its stale results are not shown.
					if (Thread.currentThread().isInterrupted())
					{
						result = null;
					}
						
					Message msg = new Message();
					msg.obj = result;
					afterThreadHandler.sendMessage(msg);
				}
			}
		};
		runningSearchThread = new Thread(runnable);
		runningSearchThread.start();
	}
	
	/**
	 * Same retry pattern as the index worker, but it produces autocomplete words for slm. sw, if
	 * given, is shown first when the results still match the text.
	 */
	private void startSuggestionsThread(final String suggestionString, SuggestedWord sw) {
		
		this.pendingSearchText = suggestionString;
		
		final SuggestedWord notFound = sw;
		
		Log.i(TAG, "suggestionString: " + suggestionString);
		
		pbrl.setVisibility(VISIBLE);
		
		final Context context = getContext();
		// The no-argument Handler uses the calling thread's looper.
		final Handler afterThreadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				ArrayList<SuggestedWord> result = (ArrayList<SuggestedWord>)msg.obj;
				if (result == null)
					result = new ArrayList<>();
				
				if (notFound != null)
				{
					// The no-results row is prepended only if the text is unchanged since this
					// request; otherwise it is dropped.
					if (suggestionString.equals(SearchView.this.pendingSearchText)) {
						result.add(0, notFound);
					}
				}
				
				slm.setResults(result);
				slm.notifyDataSetInvalidated();
					
				runningSearchThread = null;
				pbrl.setVisibility(GONE);
			}
		};
		
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized (SearchView.this) 
				{
					String pendingSearchText = SearchView.this.pendingSearchText;
					ArrayList<SuggestedWord> suggestions = null;

					ArrayList<SuggestedWord> list;
					boolean pendingSearchTextDifferent;
					do {
						ArrayList<ContentCategory> fts  = CategoriesDB.getCategoriesDB(context).getFTSCategories(context);
						FTAutoComplete ftAutoComplete = new FTAutoComplete();
						
						// length of the last word; no suggestions when the text ends with a space
						int lastWordLength = pendingSearchText.replaceAll(".* ", "").length();
						list = lastWordLength != 0 ? ftAutoComplete.getSuggestions(context, fts, pendingSearchText) : null;
						
						// see if we should run this again.
						pendingSearchTextDifferent = false;
						if (!SearchView.this.pendingSearchText.equals(pendingSearchText)) {
							Log.i(TAG, "suggest again");
							pendingSearchTextDifferent = true;
							pendingSearchText = SearchView.this.pendingSearchText;
						}
					} while (pendingSearchTextDifferent && !Thread.currentThread().isInterrupted());
					
					// An interrupted worker posts null, which the handler turns into an empty
					// list.
					if (!Thread.currentThread().isInterrupted()) {
						suggestions = list;
					}
					
					Message msg = new Message();
					msg.obj = suggestions;
					afterThreadHandler.sendMessage(msg);
				}
			}
		};
		
		runningSearchThread = new Thread(runnable);
		runningSearchThread.start();
	}
	
	public void clearEditText()
	{
		searchET.setText(""); //$NON-NLS-1$
	}
	
	/**
	 * Lists stored search terms, read once at construction; showSearchHistory makes a new adapter
	 * to pick up changes.
	 */
	private class SearchHistoryTermAdapter extends BaseAdapter
	{
		private LayoutInflater li;
		private ArrayList<String> searchTerms;

		public SearchHistoryTermAdapter(Activity activity) 
		{
			searchTerms  = new ArrayList<>();
			li = activity.getLayoutInflater();
			searchTerms.addAll(SearchHistoryDB.getInstance(activity).getSearchTerms());
		}
		
		@Override
		public int getCount() 
		{
			return searchTerms.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return searchTerms.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView tv;
			// Reuses the recycled row when the list passes one in, and otherwise inflates a new
			// one.
			if (convertView != null)
				tv = (TextView)convertView;
			else
				tv = (TextView)li.inflate(R.layout.list_item_tv, null);
			
			// Concatenating with "" turns the stored term into text.
			tv.setText("" + getItem(position));
			return tv;
		}
		
	}
}
