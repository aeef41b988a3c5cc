/*
 * Robolectric tests of the literature screens: MedlineActivity search results and citations,
 * copying and searching selected abstract text, favorites of citations and searches and their
 * sync, links from records and related topics, the journals list and its edit page, and key
 * parsing in Citation and SearchData. setUp resets content, starts StandInServer, sets base_url
 * and customer_key "key-1" and inserts category 364 of type medline. Many screens fill from work
 * done off the main thread, so the tests go through waitFor, which pumps the main looper until a
 * condition holds. started takes the Intent the previous step started, builds that MedlineActivity
 * and waits until loaded says it has data.
 */
package com.quanetix.android.medline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.IndexActivity;
import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.MainActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.SearchActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.WebActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ForuCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Journal;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.savables.SavedItem;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.sync.HttpConn;
import com.quanetix.android.sync.LastFavoritesSyncTime;
import com.quanetix.android.sync.ResSyncDB;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.sync.SyncStatus;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.JournalsView;
import com.quanetix.android.view.RecordView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MedlineTest {
	/**
	 * The Robolectric application; shadowOf(app) records the activities started from the
	 * application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Server root URL, used to build the expected feed and journal-edit URLs.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		base = StandInServer.start();
		PropsLoader p = PropsLoader.getProperties(app);
		p.setProperty(PropsLoader.Property.base_url, base);
		p.setProperty(PropsLoader.Property.customer_key, "key-1");
		// Category 364 is the code that appears in citation keys such as "MLU-364-31000101"
		// checked below.
		cat(364, "Literature", "medline");
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private void cat(int code, String name, String type) {
		// INSERT OR REPLACE lets a test insert a code again and overwrite its row; the fourth
		// column is 1 and the fifth is the "{}" props text.
		CategoriesDB.getCategoriesDB(app).getWritableDatabase().execSQL("INSERT OR REPLACE INTO cats VALUES (?, ?, ?, 1, ?)",
				new Object[] {code, name, type, "{}"});
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 passes with a 10 ms sleep each, about 5 seconds plus idle time. Each pass runs
		// queued main-looper tasks, so results posted from background threads reach the views
		// before the next check.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the condition never became true within the passes.
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the call before started. */
	private MedlineActivity started(Intent next) throws InterruptedException {
		// Checks the class first, so a wrong start fails here rather than while the activity is
		// built.
		assertEquals(MedlineActivity.class.getName(), next.getComponent().getClassName());
		MedlineActivity a = Robolectric.buildActivity(MedlineActivity.class, next).setup().get();
		waitFor(() -> loaded(a));
		return a;
	}

	/** The citation or the results shown have come from the service. */
	private static boolean loaded(Activity a) {
		// A citation screen has the abstract view and is ready once the abstract is not empty. A
		// results screen is ready once its list exists and its title has the count suffix, as in
		// "Atrial fibrillation (2)"; the title has no "(" until the reply arrives.
		return a.findViewById(R.id.medl_abstract_tv) != null ? !text(a, R.id.medl_abstract_tv).isEmpty()
				: a.findViewById(R.id.lv) != null && text(a, R.id.title_1_tv).contains("(");
	}

	private MedlineActivity search(String words) throws InterruptedException {
		// The helper starts the activity from the application context, so the Intent is read from
		// shadowOf(app), not from an activity.
		MedlSearchFrag.openMedlActivityWithSearchStr(app, words);
		return started(shadowOf(app).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(RecordActivity a, String name) throws ReflectiveOperationException {
		// Reads a private field declared on RecordActivity. The cast to T is unchecked, so a wrong
		// type fails where the caller uses the value.
		Field f = RecordActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(a);
	}

	@Test
	public void searchListsMatchingCitationsAndOpensOne() throws Exception {
		MedlineActivity a = search("Atrial fibrillation");
		assertEquals("Atrial fibrillation", text(a, R.id.search_et));
		// The title shows the query followed by the number of results.
		assertEquals("Atrial fibrillation (2)", text(a, R.id.title_1_tv));
		ListView lv = a.findViewById(R.id.lv);
		assertTrue(lv.getItemAtPosition(1).toString().startsWith("Anticoagulation after stroke in atrial fibrillation"));
		// Row 1 is the second citation; the abstract then loads in this same activity, which
		// replaces the list.
		lv.performItemClick(null, 1, 1);
		waitFor(() -> a.findViewById(R.id.medl_abstract_tv) != null && text(a, R.id.medl_abstract_tv).startsWith("Starting"));
		// The citation line joins authors, journal, year and PMID.
		assertEquals("Haas M, Sato R. Heart Rhythm Letters. 2022. PMID 31000102", text(a, R.id.list_item_tv));

		TextView abs = a.findViewById(R.id.medl_abstract_tv);
		// Selects the six letters of "stroke" in the abstract; the contextual actions work on the
		// selection.
		int at = abs.getText().toString().indexOf("stroke");
		Selection.setSelection((Spannable) abs.getText(), at, at + 6);
		a.onContextualMenuItemClicked(new RoboMenuItem(R.id.action_copy));
		assertEquals("stroke", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// Searching the selection runs a new search in the same activity, replacing the abstract
		// with a results list.
		a.onContextualMenuItemClicked(new RoboMenuItem(R.id.action_medlsearch));
		waitFor(() -> a.findViewById(R.id.lv) != null && text(a, R.id.title_1_tv).equals("stroke (1)"));

		EditText form = a.findViewById(R.id.search_et);
		form.setText("no such words");
		// The keyboard search action runs the search; a query with no matches still gets a title,
		// with a count of 0.
		form.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> text(a, R.id.title_1_tv).equals("no such words (0)"));

		// getMedlineEnabled follows the cats table: true while category 364 is there, false once
		// every row is deleted.
		assertTrue(new MedlineCategory(app).getMedlineEnabled());
		assertEquals(ForuCategory.ForuType.foru_journals,
				((ForuCategory) CategoriesDB.createCategory(9, "For you", "foru", 1, "{\"forutype\":\"journals\"}")).getForuType());
		CategoriesDB.getCategoriesDB(app).getWritableDatabase().execSQL("DELETE FROM cats");
		assertFalse(new MedlineCategory(app).getMedlineEnabled());
	}

	@Test
	public void citationAndSearchAreSavedOpenedFromFavoritesAndSynced() throws Exception {
		MedlineActivity a = search("pneumonia");
		// The favorite button on a results screen saves the search itself.
		a.findViewById(R.id.favorite_b).performClick();
		// the first sync is a full one, which rebuilds the local favorites from the reply: save next after it
		waitFor(() -> LastFavoritesSyncTime.getLastFavoritesSyncTime(app).getLastSync() > 0);
		((ListView) a.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		// Waits for the list to go and the abstract to load, that is, for the citation screen.
		waitFor(() -> a.findViewById(R.id.lv) == null && loaded(a));
		a.findViewById(R.id.favorite_b).performClick();
		// After saving, the same button reads as the remove_favorite text.
		assertEquals(app.getString(R.string.remove_favorite), text(a, R.id.favorite_b));
		// A search saved straight into the database with "st=C" in its key; when opened it is
		// given a FEED URL and shows its saved title.
		FavoritesDB.getInstance(app).addSavable(new SearchData("term=kidney&st=C", 1000, 0, "Kidney feed"), true);

		Intent i = new Intent(app, SavedItemActivity.class).putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, SavedItemActivity.SavedItemType.favorites);
		SavedItemActivity saved = Robolectric.buildActivity(SavedItemActivity.class, i).setup().get();
		ListView list = saved.findViewById(R.id.saved_list);
		List<String> titles = new ArrayList<>();
		for (int n = 0; n < list.getCount(); n++)
			titles.add(((SavedItem) list.getItemAtPosition(n)).getTitle());
		// Expected order: the citation, then the "pneumonia" search, then the feed added with time
		// 1000.
		assertEquals(List.of("Short antibiotic courses for community pneumonia", "pneumonia", "Kidney feed"), titles);
		list.performItemClick(null, 0, 0);
		// The citation row opens MedlineActivity on that citation.
		assertEquals("Diaz L, Brandt E. Infection Review. 2020. PMID 31000201", text(started(shadowOf(saved).getNextStartedActivity()), R.id.list_item_tv));
		list.performItemClick(null, 1, 1);
		// A plain saved search opens without a FEED extra.
		assertNull(shadowOf(saved).getNextStartedActivity().getStringExtra(MedlineActivity.FEED));
		list.performItemClick(null, 2, 2);
		Intent feed = shadowOf(saved).getNextStartedActivity();
		// The feed URL is base plus the medlsearch command, the saved key and start=0.
		assertEquals(base + "cogniq?cmd=medlsearch&term=kidney&st=C&start=0", feed.getStringExtra(MedlineActivity.FEED));
		// The results title uses the saved title "Kidney feed", not the search term.
		assertEquals("Kidney feed (1)", text(started(feed), R.id.title_1_tv));

		// Drops the SyncFavorites instance so a new one is built; syncUnthreaded runs each sync on
		// this thread, so no waiting is needed.
		SyncFavorites.resetInstance();
		SyncFavorites sync = SyncFavorites.getSyncFavorites(app);
		sync.syncUnthreaded("key-1", false, null);
		// The search is removed locally between two syncs, so the next sync has a removal to send.
		FavoritesDB.getInstance(app).removeSavable(SearchData.forQuery("pneumonia"));
		sync.syncUnthreaded("key-1", false, null);
		sync.syncUnthreaded("key-1", true, null);
		List<String> keys = new ArrayList<>();
		FavoritesDB.getInstance(app).getFavorites(null, null, null).forEach(f -> keys.add(f.getSavable().getKeyString() + " " + f.getTitle()));
		// After the syncs, including the one called with true, the favorites are the citation and
		// the feed only: the removed search does not come back.
		assertEquals(List.of("MLU-364-31000201 Short antibiotic courses for community pneumonia", "term=kidney&st=C Kidney feed"), keys);
	}

	@Test
	public void recordMedlineLinkOpensTheCitation() throws Exception {
		TestContent.loadSample(app);
		Intent i = new Intent(app, RecordActivity.class).putExtra("record", new IndexRecord(new RecordUrl("1202"), null));
		RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, i).setup().get();
		// Sends the record screen's private navigationHandler a message shaped like the one
		// RecordView sends for a medline link; idling the looper delivers it.
		Message msg = Message.obtain((Handler) field(rec, "navigationHandler"));
		Bundle data = new Bundle();
		data.putString(RecordView.BundleKey.MEDLINE_LINK.name(), "medline:31000101");
		msg.setData(data);
		msg.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the link starts MedlineActivity on citation 31000101.
		assertEquals("Lind K, Okafor A. Heart Rhythm Letters. 2019. PMID 31000101",
				text(started(shadowOf(rec).getNextStartedActivity()), R.id.list_item_tv));
	}

	/** The record screen's related topics dialog: taps the item at the position. */
	private static void related(Activity rec, int position) {
		// Opens the related topics dialog; idling lets it show before its list is read and runs
		// the navigation the tap posts.
		rec.findViewById(R.id.crosslinks_b).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.crosslinks_lv)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordLinkCrosslinkAndForYouOpenLiteratureScreens() throws Exception {
		TestContent.loadSample(app);
		cat(9, "For you", "foru");
		Activity rec = TestContent.fromHome("Clinical Handbook", "Cardiology", "Atrial Fibrillation");
		// Item 2 loads a topic page into the record's WebView; the regular expression takes the
		// first medline: href out of that page's HTML.
		related(rec, 2);
		RecordView view = field((RecordActivity) rec, "recordView");
		Matcher link = Pattern.compile("href=\"(medline:[^\"]*)\"").matcher(shadowOf(view.getWV()).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		// The WebViewClient must report the medline: URL as handled; the looper idle after it lets
		// the start of MedlineActivity go through.
		assertTrue(shadowOf(view.getWV()).getWebViewClient().shouldOverrideUrlLoading(view.getWV(), link.group(1)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lind K, Okafor A. Heart Rhythm Letters. 2019. PMID 31000101", text(started(shadowOf(rec).getNextStartedActivity()), R.id.list_item_tv));

		// The home item takes the record screen back to its topic, so the related dialog can be
		// used again.
		shadowOf(rec).clickMenuItem(android.R.id.home);
		related(rec, 3);
		// Item 3 starts a search screen for "Atrial fibrillation".
		MedlineActivity search = started(shadowOf(rec).getNextStartedActivity());
		assertEquals("Atrial fibrillation (2)", text(search, R.id.title_1_tv));
		// Saving that search makes it appear in the "For you" category added above.
		search.findViewById(R.id.favorite_b).performClick();

		Activity foru = TestContent.fromHome("For you");
		ListView saved = foru.findViewById(R.id.lv);
		// The For you list shows the saved search by its query text.
		assertEquals("Atrial fibrillation", saved.getItemAtPosition(0));
		saved.performItemClick(null, 0, 0);
		assertEquals("Atrial fibrillation (2)", text(started(shadowOf(foru).getNextStartedActivity()), R.id.title_1_tv));
	}

	@Test
	public void journalsListOpensJournalAndRefreshesAfterTheAddRemovePage() throws Exception {
		cat(40, "My Journals", "journal");
		// The resource sync against the server must report success before the journals category
		// can list anything.
		assertTrue(new ResSyncDB(app, UBActivity.getAppPrivateDataDir(app), base, "key-1", "ubub", "0", false).syncResources(new SyncStatus(), "{}"));
		Intent i = new Intent(app, IndexActivity.class).putExtra("category", CategoriesDB.getCategoriesDB(app).getCategory(app, 40));
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.lv);
		// The list fills from a background load; the two rows wait on it, under the "My Journals"
		// header.
		waitFor(() -> lv.getCount() == 2);
		assertEquals("My Journals", text(a, R.id.list_item_header_tv));
		lv.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(a).getNextStartedActivity();
		// Row 0 starts RecordActivity with a Journal in the "record" extra; its page must link to
		// a citation.
		Journal j = open.getParcelableExtra("record");
		assertEquals("Heart Rhythm Letters", j.getTitle(app));
		RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
		RecordView view = field(rec, "recordView");
		assertTrue(shadowOf(view.getWV()).getLastLoadDataWithBaseURL().data.contains("href=\"medline:31000101\""));

		shadowOf(a).clickMenuItem(R.id.action_add_remove_journal);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The add/remove menu item opens WebActivity on the journalsedit page for the customer
		// key.
		assertEquals(base + "cogniq?cmd=journalsedit&ck=key-1", web.getStringExtra("url"));
		// Turns journal 503 on at the server directly; the reply lists it with a Remove link that
		// turns it off again.
		assertTrue(HttpConn.readUrlToString(base + "cogniq?cmd=journalset&ck=key-1&id=503&on=1", false, false, null, null, null, null, null)
				.contains("Kidney and Metabolism <a href=\"cogniq?cmd=journalset&ck=key-1&id=503&on=0\">Remove"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		// Passes the web page's result back as RESULT_OK; the index then reloads and shows the
		// added journal, 3 rows in all.
		shadowOf(a).receiveResult(web, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		waitFor(() -> lv.getCount() == 3);
	}

	@Test
	@Config(qualifiers = "sw720dp-port")
	public void tabletJournalsPanelSearchOpensASearch() {
		cat(40, "My Journals", "journal");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView cats = home.findViewById(R.id.lv);
		for (int i = 0; i < cats.getCount(); i++)
			if (cats.getItemAtPosition(i).toString().contains("My Journals"))
				shadowOf(cats).performItemClick(i);
		IndexAndRecActivity a = Robolectric.buildActivity(IndexAndRecActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Finds the JournalsView inside the tablet panel, then the first Button within it; its
		// click starts SearchActivity.
		TestContent.find(Button.class, TestContent.find(JournalsView.class, a.getWindow().getDecorView())).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void citationAndSearchKeysAndParsing() throws Exception {
		// The key joins MLU, category 364 and the PMID.
		assertEquals("MLU-364-31000101", new Citation("medline:31000101").getKeyString());
		// The PMID is also taken from the digits in a URL path, "77" here, or from the "code" of a
		// JSON object.
		assertEquals("77", new Citation("https://example.org/cit/77/").getPMID());
		assertEquals("5", new Citation(new JSONObject("{\"code\":5,\"title\":\"T\"}")).getPMID());
		SearchData s = SearchData.forQuery(" covid-19 vaccine ");
		// forQuery trims the text, escapes '-' as %2D and the space as %20, and adds st=S; the
		// display string is the trimmed query.
		assertEquals("term=covid%2D19%20vaccine&st=S", s.getKeyString());
		assertEquals("covid-19 vaccine", s.getDisplayString());
		assertEquals(MedlineDBSavable.SavableTypeCode.MLS, s.getSavableTypeCode());
		// A key with st=C gives content type "MLC", and the parameters may come in either order.
		assertEquals("MLC", SyncFavorites.getContentTypeString(null, new SearchData("st=C&term=x", 0, 0, "")));
		// A query of blanks alone gives null rather than a SearchData.
		assertNull(SearchData.forQuery("  "));
		assertThrows(ParseException.class, () -> new Citation("no number"));
		// A citation with no number, or a search key with no term, throws ParseException.
		assertThrows(ParseException.class, () -> new SearchData("st=S", 0, 0, "x"));
	}
}
