/*
 * Robolectric tests that drive SearchActivity through its index and full-text tabs, plus direct
 * checks on SearchHistoryDB and BMSearchRanker. setUp reloads the sample content before each test.
 * start builds the activity and stores it in act, which list, box and opened then read, so start
 * must run before them. Results arrive after the text changes, so tests poll with await before
 * reading rows. rows, tap and opened turn adapter rows into strings, click a row, and return the
 * IndexRecord handed to the screen that opens next.
 */
package com.quanetix.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.MainActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SearchActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.model.SearchResultsListModel;
import com.quanetix.android.model.SuggestionsListModel;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.view.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * app is shared by every test; act is only valid after start has run in the current test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SearchActivity act;

	@Before
	public void setUp() throws Exception {
		// Resets first and then loads the sample, so each test begins from the same content.
		TestContent.reset();
		TestContent.loadSample(app);
	}

	private ActivityController<SearchActivity> start(Intent intent) {
		// setup() takes the activity through create, start and resume before it is stored for the
		// helpers.
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		act = c.get();
		return c;
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
	 * results reach the views. A final 50 ms sleep and idle let late posts land, and the assert
	 * fails the test on a timeout.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private ListView list() {
		return act.findViewById(R.id.search_lv);
	}

	private EditText box() {
		return act.findViewById(R.id.search_et);
	}

	/**
	 * Builds a fresh view for each adapter position instead of reading laid-out children, so rows
	 * that are off screen are counted too. A row view that is itself a TextView is read directly;
	 * otherwise its android.R.id.text1 child is read.
	 */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) (v instanceof TextView ? v : v.findViewById(android.R.id.text1))).getText().toString());
		}
		return out;
	}

	private static void tap(ListView lv, int pos) {
		// The position is passed as both the position and the row id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Idles first so the start request from the click is recorded, checks which class it targets,
	 * and returns the record extra.
	 */
	private IndexRecord opened(Class<?> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next.getParcelableExtra(UBActivity.IntentExtraField.record.name());
	}

	private void fullTextTab() {
		// Sends only an ACTION_DOWN at (0, 0), so the tab must react on the down event for this to
		// switch tabs.
		act.findViewById(R.id.fulltextTab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void indexSearchShowsSectionsOpensSubIndexAndRecord() throws Exception {
		// Enters through the search menu item on home, so the activity gets the intent that home
		// builds.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_search);
		start(shadowOf(home).getNextStartedActivity());
		box().setText("in");
		// "in" matches one category, shown as a header with an arrow, and two records.
		await(() -> list().getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Infectious Disease \u203A", "Amoxicillin", "Atrial Fibrillation: ECG findings"), rows(list()));
		// The category filter bar shows two entries for these results.
		assertEquals(2, ((ViewGroup) act.findViewById(R.id.filter_search_results_by_cat_bar_ll)).getChildCount());

		// Tapping the category header opens its sub-index, whose rows are Pneumonia and Sepsis.
		tap(list(), 0);
		ListView level = act.findViewById(R.id.lv);
		assertEquals(Arrays.asList("Pneumonia", "Sepsis"), rows(level));
		// Advances the looper clock one second so the sub-index lays out its two rows before child
		// 0 is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, level.getChildCount()); // its entries show below the header
		level.performItemClick(level.getChildAt(0), 0, 0);
		IndexRecord rec = opened(RecordActivity.class);
		assertEquals(1205, rec.id);
		assertEquals(12, rec.getCatCode());
		// Opening a record from the results stores the typed term in the search history.
		assertEquals(Arrays.asList("in"), SearchHistoryDB.getInstance(app).getSearchTerms());

		box().setText("zzz");
		TextView msg = act.findViewById(R.id.search_message_tv);
		// A term with no hits shows the message view rather than an empty list.
		await(() -> msg.getVisibility() == View.VISIBLE);
		assertEquals("No results for \"zzz\", try the full text search.", msg.getText().toString());

		// the record asks for its index: search hands the request on and closes
		Intent goIndex = new Intent().putExtra(UBActivity.IntentExtraField.go_index.name(), "true");
		// A result carrying go_index makes search finish and pass the same intent back as its own
		// result.
		act.onActivityResult(0, Activity.RESULT_OK, goIndex);
		assertTrue(act.isFinishing());
		assertEquals(goIndex, shadowOf(act).getResultIntent());
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void fullTextRanksHitsHidesLimitedSnippetsAndOpensRecordOnTablet() throws Exception {
		// Marks category 14 for full-text search with limited snippets; each of its result rows
		// must then hide text2.
		CategoriesDB.getCategoriesDB(app).getWritableDatabase()
				.execSQL("UPDATE cats SET props = ? WHERE catcode = 14", new Object[] {"{\"fts\":\"true\",\"limitedfts\":\"TRUE\"}"});
		start(new Intent());
		fullTextTab();
		box().setText("fibrillation");
		// Full-text search runs on the keyboard search action, not on each text change.
		box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> list().getAdapter() instanceof SearchResultsListModel);
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Atrial Fibrillation", rows(list()).get(0));
		for (int i = 0; i < 4; i++) {
			View row = list().getAdapter().getView(i, null, list());
			// Only rows from category 14 are checked; rows from other categories may show their
			// snippet.
			if (((SearchResult) list().getAdapter().getItem(i)).getCatCode() == 14)
				assertEquals(View.GONE, row.findViewById(android.R.id.text2).getVisibility());
		}
		tap(list(), 0);
		IndexRecord rec = opened(IndexAndRecActivity.class);
		assertEquals(1202, rec.id);
	}

	@Test
	public void suggestionsWhileTypingAndAfterNoHitsSearchTheWord() throws Exception {
		start(new Intent());
		fullTextTab();
		box().setText("atrial fibril");
		// While typing, the full-text tab lists word completions for the last partial word.
		await(() -> list().getAdapter() instanceof SuggestionsListModel && list().getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("atrial fibrillation", "atrial fibrillatory"), rows(list()));

		box().setText("amio");
		box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no hits gives a "No results" row first, followed by suggested words.
		await(() -> list().getAdapter().getCount() == 2 && rows(list()).get(1).equals("amiodarone"));
		assertEquals("No results", rows(list()).get(0));
		// Tapping the "No results" row leaves the box text unchanged; tapping a suggestion
		// searches that word.
		tap(list(), 0);
		assertEquals("amio", box().getText().toString());
		tap(list(), 1);
		await(() -> list().getAdapter() instanceof SearchResultsListModel);
		assertEquals(Arrays.asList("Amiodarone", "Atrial Fibrillation"), rows(list()));

		// bodies hold no link markup, and a word count is not searched (1205 has 19 words)
		for (String term : new String[] {"href", "19"}) {
			box().setText(term);
			box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			await(() -> list().getAdapter() instanceof SearchResultsListModel || rows(list()).contains("No results"));
			assertEquals(Arrays.asList("No results"), rows(list()));
		}
	}

	@Test
	public void historyShowsWhenBoxIsEmptyAndClearAsksFirst() throws Exception {
		// Added in the order heart then sepsis, they are listed newest first.
		SearchHistoryDB.getInstance(app).addSearchTerm("heart");
		SearchHistoryDB.getInstance(app).addSearchTerm("sepsis");
		start(new Intent());
		View history = act.findViewById(R.id.search_history_rl);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(Arrays.asList("sepsis", "heart"), rows(act.findViewById(R.id.search_history_lv)));

		act.findViewById(R.id.clear_b).performClick();
		// Cancelling the confirmation keeps both terms; confirming deletes them and hides the
		// history panel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, SearchHistoryDB.getInstance(app).getNumSearchTermsInDB());
		act.findViewById(R.id.clear_b).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, SearchHistoryDB.getInstance(app).getNumSearchTermsInDB());
		assertEquals(View.GONE, history.getVisibility());
	}

	@Test
	public void searchDataStartsFullTextAndAppKeepsTheSearch() throws Exception {
		// A search_data extra opens straight into a full-text search for that text.
		Intent intent = new Intent().putExtra(UBActivity.IntentExtraField.search_data.name(), "irregular rhythm");
		ActivityController<SearchActivity> c = start(intent);
		await(() -> list().getAdapter() instanceof SearchResultsListModel);
		assertEquals(Arrays.asList("Atrial Fibrillation"), rows(list()));
		// After this activity is destroyed, a fresh one finds the search still kept by the app, on
		// tab 1 with the same text.
		c.pause().stop().destroy();

		start(new Intent());
		SearchView sv = (SearchView) ((ViewGroup) act.findViewById(R.id.fl)).getChildAt(0);
		assertEquals(1, sv.getCurTabIndex());
		assertEquals("irregular rhythm", sv.getETText());
		await(() -> list().getAdapter() instanceof SearchResultsListModel);

		UBAndroid ub = (UBAndroid) act.getApplication();
		// Removing the search fragment through the application empties the fl container.
		ub.removeSearchFragment(act.getSupportFragmentManager());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup) act.findViewById(R.id.fl)).getChildCount());
	}

	@Test
	public void historyKeepsEachTermOnceNewestFirst() {
		SearchHistoryDB db = SearchHistoryDB.getInstance(app);
		// Blank, empty and null terms are skipped and terms are trimmed. "HEART " matches "heart"
		// regardless of case, so it replaces it and moves to the front, giving HEART then Sepsis.
		for (String t : new String[] {"heart", "Sepsis", " ", "", null, "HEART "})
			db.addSearchTerm(t);
		assertEquals(Arrays.asList("HEART", "Sepsis"), db.getSearchTerms());
	}

	@Test
	public void bm25RanksMoreHitsShorterDocsAndRarerTermsFirst() {
		// a title hit counts twice; each hit adds less, a long document weighs less
		SearchResult many = hit(0, 3, 4, 100), few = hit(0, 1, 4, 100), shortDoc = hit(0, 1, 4, 20), title = hit(1, 0, 4, 100),
				rare = hit(0, 1, 1, 100), none = new SearchResult(12, 0, new int[0], "", "", 5);
		ArrayList<SearchResult> list = new ArrayList<>(Arrays.asList(none, few, many, shortDoc, title, rare));
		new BMSearchRanker(100, 10).rankList(list);
		// Sorting with SearchResult's own ordering after rankList must put higher scores first.
		Collections.sort(list);
		assertEquals(Arrays.asList(rare, many, shortDoc, title, few, none), list);
		// A result with no match data gets a score of exactly zero.
		assertEquals(0, none.getScore(), 0);
	}

	// matchinfo pcx: 1 phrase, 3 columns (body, title, wordcount), each: hits here, hits in all rows, rows with a hit
	private static SearchResult hit(int titleHits, int bodyHits, int docs, int words) {
		// Layout: 1 phrase, 3 columns, then per column hits here, hits in all rows, rows with a
		// hit. Body uses bodyHits, 20 and docs; title uses titleHits, 5 and docs; the word-count
		// column is all zero, so it never adds to the score.
		return new SearchResult(12, words, new int[] {1, 3, bodyHits, 20, docs, titleHits, 5, docs, 0, 0, 0}, "", "", words);
	}
}
