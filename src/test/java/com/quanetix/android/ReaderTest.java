/*
 * Robolectric tests that drive the phone index and record screens over the sample content loaded
 * before each test, then check titles, started intents, the WebView's HTML and evaluated
 * JavaScript, and the data classes behind them. Each screen test begins with start(), which builds
 * an intent for category 12 carrying a node, the anchor page2 and the search word ECG, then idles
 * the main looper so posted work has run before any assertion. Helpers read the result back:
 * next() turns the next started intent into its class name and record id, shown() pairs record
 * code and toolbar title, and loadedPage() fires onPageFinished so the anchor script runs.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.Index;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.index.IndexManager;
import com.quanetix.android.record.HistoryDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.IndexView;
import com.quanetix.android.view.RecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Index, record screens and their data rules. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * The Robolectric application context, shared by the databases, property store and intents
	 * every test touches.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by start() or TestContent.fromHome(); find(), back(), next() and the title helpers read
	 * from it, so they only work after one of those has run.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Reset runs before the sample is loaded, so each test begins from the same content.
		TestContent.reset();
		TestContent.loadSample(ctx);
	}

	/**
	 * Searches from the decor view down, so views in the action bar are reachable too; which match
	 * wins when several exist depends on TestContent.find.
	 */
	private <T extends View> T find(Class<T> type) {
		return TestContent.find(type, activity.getWindow().getDecorView());
	}

	/**
	 * A null url starts the activity with no record extra; node -1 opens the category's first
	 * index, while 2 opens straight at Cardiology, as the first test checks.
	 */
	private void start(Class<? extends Activity> type, String url, int node) {
		ContentCategory cat = CategoriesDB.getCategoriesDB(ctx).getCategory(ctx, 12);
		Intent intent = new Intent(ctx, type).putExtra("category", cat).putExtra("index_node", node)
				.putExtra("link_anchor", "page2").putExtra("link_search", "ECG");
		if (url != null)
			intent.putExtra("record", new IndexRecord(new RecordUrl(url), cat));
		// setup() runs create, start, resume and makes the activity visible; the idle afterwards
		// lets loading it posted finish.
		activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
	}

	private static void idle() {
		// Runs every task already queued on the paused main looper; without it, posted UI updates
		// would not yet be visible to the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// onKeyDown must return true, meaning the activity handled Back itself, for example by
		// stepping up a node, back a record or closing the find bar.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
	}

	/**
	 * Consumes the next started intent, so each call sees a newer one; if nothing was started the
	 * returned null makes the next line throw.
	 */
	private String next() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		Record rec = next.getParcelableExtra("record");
		// An intent for RecordActivity with record 1202 yields ".RecordActivity 1202"; one without
		// a record extra yields just ".IndexActivity".
		return next.getComponent().getShortClassName() + (rec != null ? " " + rec.id : "");
	}

	private String indexTitle() {
		// The index title sits in the action bar's custom view, not in the activity title.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_1_tv)).getText().toString();
	}

	/**
	 * Clicks every row whose text equals name in the list the IndexView currently shows; a name
	 * matching no row clicks nothing, and the test fails only at the next assertion.
	 */
	private void tap(String name) {
		ListView list = (ListView) find(IndexView.class).getCurrentView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().equals(name))
				list.performItemClick(null, i, i);
		idle();
	}

	@Test
	public void indexBrowsesNodesAndBackAndOpensRecordsAndExams() {
		start(IndexActivity.class, null, -1);
		assertEquals("Clinical Handbook", indexTitle());
		tap("Cardiology");
		assertEquals("Cardiology", indexTitle());
		back();
		assertEquals("Clinical Handbook", indexTitle());
		tap("Cardiology");
		tap("Atrial Fibrillation");
		// A record row starts RecordActivity instead of changing the list; an exam row starts
		// ExamActivity.
		assertEquals(".RecordActivity 1202", next());
		tap("Cardiology Exam");
		assertEquals(".ExamActivity 1207", next());
		// Home steps from Cardiology back to the top, and a second Home at the top finishes the
		// activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertEquals("Clinical Handbook", indexTitle());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		start(IndexActivity.class, null, 2);
		assertEquals("Cardiology", indexTitle());
		// Setting firstindex_mobile in the category props makes a new start at node -1 open at
		// that named node, while goAllTheWayBack still returns to the top title.
		CategoriesDB.getCategoriesDB(ctx).getWritableDatabase().execSQL("UPDATE cats SET props = ? WHERE catcode = 12",
				new Object[] {"{\"firstindex_mobile\":\"Infectious Disease\"}"});
		start(IndexActivity.class, null, -1);
		assertEquals("Infectious Disease", indexTitle());
		find(IndexView.class).goAllTheWayBack();
		idle();
		assertEquals("Clinical Handbook", indexTitle());
	}

	private RecordView view() {
		return find(RecordView.class);
	}

	/**
	 * Joins record code and toolbar title, for example "1202 Atrial Fibrillation".
	 */
	private String shown() {
		return view().getRecordCode() + " " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
	}

	private String loadedPage() {
		WebView wv = view().getWV();
		// Calling onPageFinished by hand runs the client's after-load step, which evaluates the
		// scroll-to-anchor script; the result is the loaded HTML followed by that script.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		return shadowOf(wv).getLastLoadDataWithBaseURL().data + shadowOf(wv).getLastEvaluatedJavascript();
	}

	@Test
	public void recordShowsFollowsGoesBackFindsWritesAndLeaves() throws Exception {
		start(RecordActivity.class, "viewdb://12?id=1202", 0);
		assertEquals("1202 Atrial Fibrillation", shown());
		// The page2 anchor here comes from start()'s link_anchor extra.
		assertTrue(loadedPage().matches("(?s)<html><body><h1>Atrial Fibrillation.*'page2'.*"));
		WebViewClient client = shadowOf(view().getWV()).getWebViewClient();
		// A viewdb link to another record is consumed (true) and loads 1402 in the same view, so
		// Back returns to 1202 and goForward reaches 1402 again.
		assertTrue(client.shouldOverrideUrlLoading(view().getWV(), "viewdb://14?id=1402"));
		idle();
		assertEquals("1402 Metoprolol", shown());
		back();
		assertEquals("1202 Atrial Fibrillation", shown());
		view().goForward();
		idle();
		assertEquals("1402 Metoprolol", shown());
		back();

		// Back first closes the find bar and keeps the record, rather than leaving it.
		shadowOf(activity).clickMenuItem(R.id.action_find_in_page);
		assertTrue(view().getShowingFind());
		find(EditText.class).setText("rhythm");
		find(EditText.class).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		back();
		assertFalse(view().getShowingFind());
		assertEquals("1202 Atrial Fibrillation", shown());

		// The written file is named after the record code, record_1202.html, in the app's files
		// directory.
		shadowOf(activity).clickMenuItem(R.id.action_write_record);
		File file = new File(ctx.getFilesDir(), "record_1202.html");
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("<html><body><h1>Atrial Fibrillation</h1>"));
		// index_b starts IndexActivity with no record extra; home_b starts MainActivity.
		activity.findViewById(R.id.index_b).performClick();
		idle();
		assertEquals(".IndexActivity", next());
		activity.findViewById(R.id.home_b).performClick();
		assertEquals(".MainActivity", next());

		start(ExamActivity.class, "1207", 0);
		assertEquals("Cardiology Exam", activity.getTitle());
		assertTrue(shadowOf(find(WebView.class)).getLastLoadDataWithBaseURL().data.contains("Which drug controls"));
	}

	@Test
	public void clientFollowsRecordLinksInPlaceAndLeavesOtherLinks() {
		start(RecordActivity.class, "1202", 0);
		WebView wv = view().getWV();
		RecordViewClient client = (RecordViewClient) shadowOf(wv).getWebViewClient();
		// Links to the record already shown only scroll: a #page4 anchor or a &page=3 section both
		// end in a script naming that page, and no history entry is made, so canGoBack stays
		// false.
		assertTrue(client.shouldOverrideUrlLoading(wv, "viewdb://12?id=1202#page4"));
		assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("'page4'"));
		assertTrue(client.shouldOverrideUrlLoading(wv, "viewdb://12?id=1202&page=3"));
		assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("'page3'"));
		assertFalse(view().canGoBack());
		// A link outside the viewdb scheme returns false and is left to the WebView.
		assertFalse(client.shouldOverrideUrlLoading(wv, "about:blank"));
		// A link to another record with an anchor loads it, and the anchor page1 is scrolled to
		// once its page finishes.
		assertTrue(client.shouldOverrideUrlLoading(wv, "viewdb://14?id=1403#page1"));
		idle();
		assertEquals("1403 Amoxicillin", shown());
		assertTrue(loadedPage().endsWith("'page1');if(e)e.scrollIntoView();"));
	}

	@Test
	@Config(qualifiers = "w320dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneRowFitsEveryButtonAndAMissingRecordKeepsTheShownOne() throws Exception {
		// Rows for AST and FCD plus grasp_version 1 show extra buttons in the record row, giving
		// the seven counted below.
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (1, 'AST', 'cogniq/assist', NULL), (4, 'FCD', 'Flash Cards', NULL)");
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.grasp_version, "1");
		activity = TestContent.fromHome("Clinical Handbook", "Cardiology", "Atrial Fibrillation");
		// On a phone the index button is hidden; the index stays reachable through the options
		// menu, checked at the end of this block.
		assertEquals(View.GONE, activity.findViewById(R.id.index_b).getVisibility());
		ViewGroup row = activity.findViewById(R.id.rec_buttons_inner_ll);
		ArrayList<View> shown = new ArrayList<>(List.of(activity.findViewById(R.id.home_b)));
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof Button && row.getChildAt(i).getVisibility() == View.VISIBLE)
				shown.add(row.getChildAt(i));
		assertEquals(7, shown.size()); // home, sections, related topics, tools, notes, card, favorite
		Rect r = new Rect();
		// Each button must be at least partly on screen and at least 32dp wide; on this 320dp
		// screen seven buttons need 7 × 32 = 224dp.
		for (View b : shown)
			assertTrue(b.getGlobalVisibleRect(r) && r.width() >= 32 * ctx.getResources().getDisplayMetrics().density);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_index).isVisible());

		// Id 9876 has no record: the link is still consumed, the shown record stays, a toast says
		// record_not_found, and history keeps one entry.
		assertTrue(shadowOf(view().getWV()).getWebViewClient().shouldOverrideUrlLoading(view().getWV(), "viewdb://12?id=9876"));
		idle();
		assertEquals("1202 Atrial Fibrillation", shown());
		assertEquals(ctx.getString(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(1, HistoryDB.getInstance(ctx).getRecords().size());
	}

	@Test
	public void searchableIndexFindsNamesInThreeSectionsUpToMax() {
		// An unknown name and category give null rather than an empty index.
		assertNull(IndexManager.getSearchableIndex(ctx, "None", 99, 0, null));
		Index index = IndexManager.getSearchableIndex(ctx, "Clinical Handbook", 12, 0, null);
		assertEquals(10, index.getSize());
		IndexEntry first = index.getItem(null, null, 0);
		assertEquals("Atrial Fibrillation viewdb://12?id=1202", first + " " + first.getUrl());

		ArrayList<ArrayList<IndexEntry>> found = new ArrayList<>();
		// findEntries fills three lists and returns how many it found; in these expectations they
		// hold names starting with the text, names with a later word starting with it, and names
		// containing it elsewhere, ignoring case.
		assertEquals(2, index.findEntries(ctx, found, "h", 10, false));
		assertEquals("[[Heart Failure, Hypertension], [], []]", found.toString());
		found.clear();
		assertEquals(4, index.findEntries(ctx, found, "Di", 10, false));
		assertEquals("[[], [Infectious Disease], [Atrial Fibrillation: ECG findings, Cardiology, Cardiology Exam]]", found.toString());
		// A section entry carries its section in the URL: ECG findings is page 3 of record 1202.
		assertEquals("viewdb://12?id=1202&page=3", found.get(2).get(0).getUrl());
		// Cardiology is a node entry, and its sub-index holds 5 entries.
		assertEquals(5, index.getSubIndex(found.get(2).get(1), 0).getSize());
		found.clear();
		// The max argument caps the count: "di" matches 4 entries, but with max 2 the result is 2.
		assertEquals(2, index.findEntries(ctx, found, "di", 2, false));
	}

	@Test
	public void urlsKeysDefaultsSectionsAndCategoryByCode() {
		// Parses cat 14, code 1402, page 2 and anchor page2, and toString rebuilds the same
		// string.
		RecordUrl url = new RecordUrl("viewdb://14?id=1402&page=2#page2");
		assertEquals("14 1402 2 page2", url.getCatCode() + " " + url.getCode() + " " + url.getPage() + " " + url.getAnchor());
		assertEquals("viewdb://14?id=1402&page=2#page2", url.toString());
		// Surrounding spaces are trimmed and a bare code gets cat code 0; text with no number
		// gives code -1.
		assertEquals("viewdb://0?id=1203#x", new RecordUrl(" 1203#x ").toString());
		assertEquals("viewdb://0?id=1202&page=3", new RecordUrl(1202, 3).toString());
		assertEquals(-1, new RecordUrl("abc").getCode());

		ContentCategory cat12 = CategoriesDB.getCategoriesDB(ctx).getCategory(ctx, 12);
		// The key string has the form FTD-catcode-code; the given title and time are returned as
		// passed.
		Record saved = Record.createRecord(ctx, "1203", cat12, "Saved title", 5L);
		assertEquals("FTD-12-1203 Saved title 5", saved.getKeyString() + " " + saved.getTitle(ctx) + " " + saved.getTime());
		// Category 12's default record is 1201; a category without content gives null.
		assertEquals(1201, IndexRecord.getDefaultRecordForCategory(ctx, cat12).id);
		assertNull(IndexRecord.getDefaultRecordForCategory(ctx, new ContentCategory(15, "X", "content", 1, "{}")));

		// With no category the title and cat code 14 are looked up from the code; type is 0 for
		// 1402 and 2 for the exam 1207.
		IndexRecord byCode = new IndexRecord(new RecordUrl("1402"), null);
		assertEquals("Metoprolol 14 0", byCode.getTitle(ctx) + " " + byCode.getCatCode() + " " + byCode.getType(ctx));
		assertEquals(2, new IndexRecord(new RecordUrl("1207"), null).getType(ctx));
		assertEquals(3, new IndexRecord(new RecordUrl("viewdb://12?id=1202&page=3"), cat12).getSectionNum());

		// Round-trips the section tree through a Parcel; setDataPosition(0) rewinds so CREATOR
		// reads from the start of what writeToParcel wrote.
		Parcel parcel = Parcel.obtain();
		new IndexRecord(new RecordUrl("1202"), cat12).getSections(ctx).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		IndexRecordSection root = IndexRecordSection.CREATOR.createFromParcel(parcel);
		assertEquals(4, root.getNumSections());
		// Flattened, the order is Overview, Diagnosis, ECG findings, Treatment; ECG findings
		// carries anchor page3 to match the &page=3 URL, and Diagnosis reports one subsection.
		ArrayList<IndexRecordSection> flat = root.flatten();
		assertEquals("Overview Diagnosis ECG findings Treatment page3", flat.get(0).getTitle() + " " + flat.get(1).getTitle()
				+ " " + flat.get(2).getTitle() + " " + flat.get(3).getTitle() + " " + flat.get(2).getAnchor());
		assertEquals(1, flat.get(1).getNumSections());
	}
}
