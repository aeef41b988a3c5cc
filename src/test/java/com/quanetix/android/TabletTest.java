/*
 * Robolectric tests of the large-screen layouts under sw720dp qualifiers: IndexAndRecActivity with
 * index beside record, the search dialog, SavedItemTabletActivity's two panes and DIFActivity's
 * drug form in a panel. Each test starts from reset sample content, builds its activity directly
 * or through TestContent.fromHome, and reads views back with a recursive find that returns only
 * shown views. idle() advances the main looper clock by one second so panel animations and delayed
 * posts complete, and await() repeats that with short sleeps for work finished off the main
 * thread, such as searches.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.dif.DIFActivity;
import com.quanetix.android.dif.DIFView;
import com.quanetix.android.model.SearchResultsListModel;
import com.quanetix.android.notes.NotesActivity;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordFrag;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.savables.FavoritesOnlyFilterFragment;
import com.quanetix.android.savables.SavedItem;
import com.quanetix.android.search.SearchResult;
import com.quanetix.android.server.StandInServer;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.IndexPanel;
import com.quanetix.android.view.IndexView;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.SectionsIndexView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The tablet screens: index beside record, the search dialog, saved items in two panes, the drug form. */
@RunWith(RobolectricTestRunner.class)
public class TabletTest {
	private final android.content.Context ctx = RuntimeEnvironment.getApplication();
	private Activity act;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		TestContent.loadSample(ctx);
	}

	/**
	 * Pre-order search: the root is tested before its children and the first hit returns, and only
	 * views that are shown and pass the test count, so matches inside a closed panel are skipped.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Class<T> type, View root, Predicate<View> test) {
		if (type.isInstance(root) && root.isShown() && test.test(root))
			return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(type, ((ViewGroup) root).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	private static <T extends View> T find(Class<T> type, View root) {
		return find(type, root, v -> true);
	}

	private <T extends View> T find(Class<T> type) {
		return find(type, act.getWindow().getDecorView());
	}

	private static void idle() {
		// idleFor moves the paused looper's clock forward one second, so delayed tasks and
		// animations run too, not just tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * At most 500 rounds of a 10 ms sleep plus one second of looper time; the final assert fails
	 * the test if done never became true.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Clicks every row whose text equals name; an unmatched name clicks nothing.
	 */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().equals(name))
				list.performItemClick(null, i, i);
		idle();
	}

	/**
	 * Returns the controller so a test can push a configuration change to the same activity later.
	 */
	private ActivityController<IndexAndRecActivity> startIndex() {
		ContentCategory cat = CategoriesDB.getCategoriesDB(ctx).getCategory(ctx, 12);
		ActivityController<IndexAndRecActivity> c = Robolectric.buildActivity(IndexAndRecActivity.class,
				new Intent(ctx, IndexAndRecActivity.class).putExtra("category", cat)).setup();
		act = c.get();
		idle();
		return c;
	}

	private ListView index() {
		return (ListView) find(IndexView.class).getCurrentView();
	}

	private int shown() {
		return find(RecordView.class).getRecordCode();
	}

	/** The strip a closed panel leaves at its edge, or null when it is not shown. */
	private View handle(View panel) {
		// Matched by the panel_handle text; since find requires isShown, an open panel gives null.
		return find(View.class, panel, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(ctx.getString(R.string.panel_handle)));
	}

	private void menu(int id) {
		shadowOf(act).clickMenuItem(id);
		idle();
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void indexBesideRecordSectionsMenuAndRotation() {
		ActivityController<IndexAndRecActivity> c = startIndex();
		// Opening the category shows its default record 1201 beside the index.
		assertEquals(1201, shown());
		tap(index(), "Cardiology");
		// Home steps the index up one level, back to the top with its 3 rows.
		menu(android.R.id.home);
		assertEquals(3, index().getCount());
		tap(index(), "Cardiology");
		tap(index(), "Atrial Fibrillation");
		assertEquals(1202, shown());
		// An open record adds a sections list; clicking row 3, the fourth section, scrolls the
		// record to anchor page4.
		ListView sections = (ListView) find(SectionsIndexView.class).getChildAt(0);
		assertEquals(4, sections.getCount());
		sections.performItemClick(null, 3, 3);
		idle();
		assertEquals("page4", find(RecordView.class).getRecord().getAnchor());

		// Home leaves the sections list, so SectionsIndexView is no longer shown.
		menu(android.R.id.home);
		assertEquals(null, find(SectionsIndexView.class));
		tap(index(), "Heart Failure");
		assertEquals(1203, shown());
		// back_button and forward_button walk the record history between 1202 and 1203.
		menu(R.id.back_button);
		assertEquals(1202, shown());
		menu(R.id.forward_button);
		assertEquals(1203, shown());

		// Only orientation changes; configurationChange keeps the activity, and record 1203 stays
		// shown in record_layout.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(new Configuration(ctx.getResources().getConfiguration()));
		idle();
		IndexPanel panel = (IndexPanel) ((ViewGroup) act.findViewById(R.id.index_layout)).getChildAt(0);
		assertTrue(panel.isOpen());
		assertEquals(1203, find(RecordView.class, act.findViewById(R.id.record_layout)).getRecordCode());
		// In portrait the open panel covers the record with record_black behind it; clicking that
		// animates the panel closed, leaving only its handle, and Home reopens it.
		View black = act.findViewById(R.id.record_black);
		assertEquals(View.VISIBLE, black.getVisibility());
		black.performClick();
		assertTrue(panel.getCurrentlyAnimating());
		idle();
		assertFalse(panel.isOpen());
		assertTrue(handle(panel).isShown());
		menu(android.R.id.home);
		assertTrue(panel.isOpen());
		assertEquals(null, handle(panel));

		// home_button starts MainActivity.
		menu(R.id.home_button);
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void recordPaneKeepsItsButtonsOnRotationAndFindsFromTheMenu() throws Exception {
		// The base URL points at the server started here; the finally block stops it even when an
		// assertion fails.
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.base_url, StandInServer.start());
		PropsLoader.getProperties(ctx).setProperty(PropsLoader.Property.grasp_version, "1");
		ResourceDB.getResourceDB(ctx).getWritableDatabase().execSQL("INSERT INTO resources VALUES (1, 'AST', 'cogniq/assist', NULL), (4, 'FCD', 'Flash Cards', NULL)");
		try {
			act = TestContent.fromHome("Clinical Handbook", "Cardiology", "Atrial Fibrillation");
			assertTrue(act instanceof IndexAndRecActivity);
			RuntimeEnvironment.setQualifiers("+port");
			// Here the activity handles the change itself through onConfigurationChanged, and the
			// crosslinks, assist and grasp buttons must remain visible.
			act.onConfigurationChanged(ctx.getResources().getConfiguration());
			idle();
			for (int id : new int[] {R.id.crosslinks_b, R.id.assist_b, R.id.grasp_b})
				assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
			act.findViewById(R.id.grasp_b).performClick();
			idle();
			assertNotNull(act.getFragmentManager().findFragmentByTag("fragment_grasp_form_dialog"));
			act.findViewById(R.id.assist_b).performClick();
			idle();
			// The assist dialog's list fills asynchronously, so the test waits until it holds 5
			// rows.
			await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null
					&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).getCount() == 5);
			act.findViewById(R.id.crosslinks_b).performClick();
			idle();
			// The first crosslink from 1202 opens 1203 in the record pane.
			ListView links = ShadowDialog.getLatestDialog().findViewById(R.id.crosslinks_lv);
			links.performItemClick(null, 0, 0);
			idle();
			assertEquals(1203, shown());
			act.findViewById(R.id.notes_b).performClick();
			assertEquals(NotesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
			// The find item's menu id is the ordinal of MenuType.find_on_page, not a resource id.
			int findItem = UBActivity.MenuType.find_on_page.ordinal();
			assertEquals(ctx.getString(R.string.find_in_page), shadowOf(act).getOptionsMenu().findItem(findItem).getTitle());
			menu(findItem);
			assertTrue(find(RecordView.class).getShowingFind());
			assertTrue(find(EditText.class, find(RecordView.class)).isShown());
		} finally {
			StandInServer.stop();
		}
	}

	@Test
	@Config(qualifiers = "sw720dp-port")
	public void searchDialogLoadsChosenRecordAndFullTextOfASelection() throws Exception {
		startIndex();
		IndexPanel panel = find(IndexPanel.class);
		menu(R.id.action_search);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_et)).setText("amox");
		ListView results = d.findViewById(R.id.search_lv);
		await(() -> results.getCount() == 1);
		results.performItemClick(null, 0, 0);
		idle();
		// Picking a result from another category closes the dialog, switches the panel to Drug
		// Guide and, in portrait, closes the panel.
		assertFalse(d.isShowing());
		assertEquals(1403, shown());
		assertEquals("Drug Guide", panel.getCategory().getName());
		assertFalse(panel.isOpen());

		WebView wv = find(RecordView.class).getWV();
		// A page alert with text fts:fibrillation opens a full-text search for the text after the
		// prefix; the JsResult's receiver does nothing.
		shadowOf(wv).getWebChromeClient().onJsAlert(wv, null, "fts:fibrillation", new JsResult(r -> { }));
		idle();
		ListView hits = ShadowDialog.getLatestDialog().findViewById(R.id.search_lv);
		await(() -> hits.getAdapter() instanceof SearchResultsListModel);
		assertEquals("Atrial Fibrillation", ((SearchResult) hits.getItemAtPosition(0)).getTitle());
		hits.performItemClick(null, 0, 0);
		idle();
		assertEquals(1202, shown());
	}

	@Test
	@Config(qualifiers = "sw720dp-port")
	public void savedItemsPagesOptionsAndRecordOnTheRight() throws Exception {
		FavoritesDB db = FavoritesDB.getInstance(ctx);
		for (int code : new int[] {1202, 1203}) {
			// The time argument is the code itself, so the two favorites get distinct times; both
			// are saved under category 12.
			Record r = Record.createRecord(ctx, "" + code, null, null, code);
			db.addRecord(r, r.getTitle(ctx), 12);
		}
		NotesDB.getInstance(ctx).addNote(Note.toNote(new JSONObject(
				"{catcode:12,code:1203,date:'2020-01-01 00:00:00',title:'Heart Failure',text:'check weight'}")), true);
		act = Robolectric.buildActivity(SavedItemTabletActivity.class, new Intent(ctx, SavedItemTabletActivity.class)
				.putExtra(SavedItemActivity.SAVED_ITEM_TYPE_ARG, SavedItemActivity.SavedItemType.favorites)).setup().get();
		idle();
		act.onActionModeStarted(null); // text selected before any item is open on the right
		ListView favs = find(ListView.class);
		assertEquals(2, favs.getCount());
		((EditText) act.findViewById(R.id.saved_list_search)).setText("heart");
		assertEquals(1, favs.getCount());
		((EditText) act.findViewById(R.id.saved_list_search)).setText("");
		((SavedItemTabletActivity) act).onFilterClick();
		idle();
		String filter = FavoritesOnlyFilterFragment.class.getName();
		assertNotNull(act.getFragmentManager().findFragmentByTag(filter));
		// Back removes the filter fragment first instead of leaving the activity.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(null, act.getFragmentManager().findFragmentByTag(filter));

		// Long-pressing row 1 opens an options dialog whose first item pins it; afterwards the
		// pinned Atrial Fibrillation is at row 0.
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Atrial Fibrillation", ((SavedItem) favs.getItemAtPosition(0)).getTitle());
		assertTrue(((FavMedRecord) favs.getItemAtPosition(0)).isPinned());

		// Opening an item puts RecordFrag on the right and slides the list left to a negative
		// translationX; the first Home closes find, the second slides the list back to 0.
		favs.performItemClick(null, 1, 1);
		idle();
		RecordFrag right = (RecordFrag) act.getFragmentManager().findFragmentByTag(RecordFrag.class.getName());
		assertEquals(1203, find(RecordView.class, right.getView()).getRecordCode());
		View left = act.findViewById(R.id.favorites_fragment_container);
		assertTrue(left.getTranslationX() < 0);
		menu(R.id.action_find_in_page);
		assertTrue(right.getShowingFind());
		menu(android.R.id.home);
		assertFalse(right.getShowingFind());
		menu(android.R.id.home);
		assertEquals(0, left.getTranslationX(), 0);

		// The Notes button switches the left pane to notes; long press then the positive button
		// deletes the only note.
		find(View.class, left, v -> v instanceof Button && ((Button) v).getText().toString().equals("Notes")).performClick();
		idle();
		ListView notes = find(ListView.class);
		assertEquals("Heart Failure", ((SavedItem) notes.getItemAtPosition(0)).getTitle());
		notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, notes.getCount());
	}

	@Test
	@Config(qualifiers = "sw720dp-land")
	public void drugFormInThePanelWithResultsBeside() throws Exception {
		// Category 602 of type dif, whose props give an interactionskey.
		ContentCategory cat = TestContent.load(ctx, 602, "Drug Interactions", "dif", "{\"interactionskey\":\"602001\"}");
		act = Robolectric.buildActivity(DIFActivity.class, new Intent(ctx, DIFActivity.class)
				.putExtra(UBActivity.IntentExtraField.dif_category.name(), cat)).setup().get();
		idle();
		IndexPanel panel = (IndexPanel) ((ViewGroup) act.findViewById(R.id.search_form_rl)).getChildAt(0);
		assertTrue(panel.getChildAt(0) instanceof DIFView && panel.isOpen());
		// Each drug is typed into the first child, an EditText, and the first suggestion in the
		// second child, a ListView, is clicked.
		ViewGroup all = (ViewGroup) ((ViewGroup) act.findViewById(R.id.dif_all_fl)).getChildAt(0);
		for (String drug : new String[] {"Warfarin", "Aspirin"}) {
			((EditText) all.getChildAt(0)).setText(drug);
			((ListView) all.getChildAt(1)).performItemClick(null, 0, 0);
		}
		View results = ((ViewGroup) act.findViewById(R.id.search_results_layout_lrg)).getChildAt(0);
		// Two drugs give 2 result rows; clicking row 1 starts IndexAndRecActivity.
		await(() -> find(ListView.class, results).getCount() == 2);
		find(ListView.class, results).performItemClick(null, 1, 1);
		assertEquals(IndexAndRecActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "sw720dp-port")
	public void drugFormClosesToItsHandleAndTakesMoreDrugsAfterResults() throws Exception {
		TestContent.load(ctx, 602, "Drug Interactions", "dif", "{\"interactionskey\":\"602001\"}");
		// Reaches the form the way a user would, building each next activity from the intent the
		// previous one started.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(find(ListView.class), "Drug Interactions");
		act = Robolectric.buildActivity(IndexAndRecActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		act = Robolectric.buildActivity(DIFActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		idle();
		IndexPanel panel = find(IndexPanel.class);
		ViewGroup all = (ViewGroup) ((ViewGroup) act.findViewById(R.id.dif_all_fl)).getChildAt(0);
		ListView results = find(ListView.class, act.findViewById(R.id.search_results_layout_lrg));
		for (String drug : new String[] {"Warfarin", "Aspirin", "Ibuprofen"}) {
			((EditText) all.getChildAt(0)).setText(drug);
			((ListView) all.getChildAt(1)).performItemClick(null, 0, 0);
			await(() -> results.getCount() > 0);
			// After each drug, closing the panel must leave only its handle on screen: with a 40
			// px handle, right edge plus translationX is 40, which is also where the results
			// begin.
			act.findViewById(R.id.record_black).performClick();
			idle();
			assertFalse(panel.isOpen());
			int handleWidth = handle(panel).getWidth(); // only the handle stays on the screen, the results right of it
			assertEquals(handleWidth, panel.getRight() + (int) panel.getTranslationX());
			assertTrue(results.isShown() && handleWidth > 0 && handleWidth == act.findViewById(R.id.search_results_layout_lrg).getLeft());
			// The handle reopens the panel so the form can take the next drug.
			handle(panel).performClick();
			idle();
			assertTrue(panel.isOpen() && all.isShown());
		}
		TextView banner = act.findViewById(R.id.dif_banner_tv);
		// After three drugs the banner shows dif_banner_count formatted with 3.
		await(() -> banner.getText().toString().equals(ctx.getString(R.string.dif_banner_count, 3)));
	}
}
