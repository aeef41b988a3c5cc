/*
 * Tests the drug interaction screen on sample category 602, which setUp loads from its SQL file
 * before starting DIFActivity. Drugs are picked by typing a filter and tapping the first match,
 * and the tests then check the selected list, the interaction lists grouped by significance or
 * sorted by name, and the view for a single drug. They also follow the DIFView's displayed child
 * through back and up navigation and check which record each tap opens. Background refreshes run
 * on the adapter's executor, so settle() must run before any list is read. Static state on
 * DrugListAdapter and DIFDB is checked after clearing, along with the adapter's helpers and the
 * database queries.
 */
package com.quanetix.android.dif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DIFActivityTest {
	private Context ctx;
	private ContentCategory cat;
	private DIFActivity activity;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		ctx = RuntimeEnvironment.getApplication();
		// The default code is the record opened by the info menu, and the interactions key is the
		// record opened by tapping a significance header.
		cat = TestContent.load(ctx, 602, "Drug Interactions", "dif", "{\"interactionskey\":\"602001\",\"default\":\"602002\"}");
		activity = Robolectric.buildActivity(DIFActivity.class,
				new Intent(ctx, DIFActivity.class).putExtra(UBActivity.IntentExtraField.dif_category.name(), cat)).setup().get();
		// Lets the first refreshes fill the lists before any test reads them.
		settle();
	}

	/** Lets the refreshes run and their results reach the screen. */
	private static void settle() throws Exception {
		// get() blocks until the empty task has run on the executor. The idle then applies what
		// the refreshes posted to the main thread.
		InteractionListAdapter.EXECUTOR.submit(() -> {}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first child of the container, which is the root view of the fragment placed there.
	 */
	private ViewGroup frag(int containerId) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
	}

	/**
	 * Rows are either drugs or interaction items, such as headers and pairs. Any other row type
	 * would make the cast fail.
	 */
	private static List<String> names(ListAdapter a) {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			list.add(a.getItem(i) instanceof Drug ? ((Drug) a.getItem(i)).getName() : ((DrugInteractionItem) a.getItem(i)).getName());
		return list;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Types each name as a filter and taps row 0, so each filter must put the wanted drug first.
	 * The filter is then cleared and the refresh is allowed to land.
	 */
	private void select(String... drugs) throws Exception {
		EditText find = (EditText) frag(R.id.dif_all_fl).getChildAt(0);
		ListView all = (ListView) frag(R.id.dif_all_fl).getChildAt(1);
		for (String drug : drugs) {
			find.setText(drug);
			all.performItemClick(null, 0, 0);
		}
		find.setText("");
		settle();
	}

	/**
	 * Fails unless a record screen was started, and returns the id of the record passed to it.
	 */
	private int openedCode() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
		return ((Record) next.getParcelableExtra(UBActivity.IntentExtraField.record.name())).id;
	}

	@Test
	public void findSelectAndUnselectDrugs() throws Exception {
		ListView all = (ListView) frag(R.id.dif_all_fl).getChildAt(1);
		assertEquals(7, all.getAdapter().getCount());
		((EditText) frag(R.id.dif_all_fl).getChildAt(0)).setText("FEN");
		assertEquals(Arrays.asList("Ibuprofen"), names(all.getAdapter()));

		select("warf", "aspir", "ibup");
		ListView selected = (ListView) frag(R.id.dif_selected_fl);
		// Drugs are listed by name, not in the order they were picked.
		assertEquals(Arrays.asList("Aspirin", "Ibuprofen", "Warfarin"), names(selected.getAdapter()));
		assertEquals("Selected drugs: 3", text(R.id.dif_selected_tv));
		// Picked drugs stay in the full list once the filter is cleared.
		assertEquals(7, all.getAdapter().getCount());

		// Builds row 0 (Aspirin) straight from the adapter. Its second child is the remove
		// control.
		TextView remove = (TextView) ((ViewGroup) selected.getAdapter().getView(0, null, selected)).getChildAt(1);
		assertEquals("Remove", remove.getText().toString());
		remove.performClick();
		assertEquals(Arrays.asList("Ibuprofen", "Warfarin"), names(selected.getAdapter()));
		assertEquals("Selected drugs: 2", text(R.id.dif_selected_tv));
	}

	@Test
	public void interactionsBySignificanceAndByName() throws Exception {
		assertEquals("Interactions found: 0", text(R.id.dif_banner_tv));
		select("Warfarin", "Aspirin", "Ibuprofen");
		// Three drugs give three pairs, and every pair in the sample interacts.
		assertEquals("Interactions found: 3", text(R.id.dif_banner_tv));
		activity.findViewById(R.id.dif_banner_tv).performClick();
		DIFView difView = (DIFView) activity.findViewById(R.id.dif_all_fl).getParent().getParent();
		assertEquals(1, difView.getDisplayedChild());

		ListView sig = frag(R.id.dif_sig_fl).findViewById(R.id.interactions_lv);
		assertEquals(Arrays.asList("Major", "Aspirin + Warfarin", "Ibuprofen + Warfarin", "Moderate", "Aspirin + Ibuprofen"),
				names(sig.getAdapter()));
		// Row 2 is Ibuprofen + Warfarin. Row 3 is the "Moderate" header, which opens the
		// category's interactions key record.
		sig.performItemClick(null, 2, 0);
		assertEquals(602102, openedCode());
		sig.performItemClick(null, 3, 0);
		assertEquals(602001, openedCode());

		activity.findViewById(R.id.dif_sort_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dif_name_fl).getVisibility());
		ListView byName = (ListView) frag(R.id.dif_name_fl);
		// The by-name list has no significance headers.
		assertEquals(Arrays.asList("Aspirin + Ibuprofen", "Aspirin + Warfarin", "Ibuprofen + Warfarin"), names(byName.getAdapter()));
		byName.performItemClick(null, 0, 0);
		assertEquals(602104, openedCode());
	}

	@Test
	public void oneDrugAgainstTheRestThenBackAndUp() throws Exception {
		select("Warfarin", "Aspirin", "Ibuprofen");
		ListView selected = (ListView) frag(R.id.dif_selected_fl);
		// Row 0 of the selected list is Aspirin, and tapping it switches to the single-drug view.
		selected.performItemClick(null, 0, 0);
		settle();
		DIFView difView = (DIFView) activity.findViewById(R.id.dif_all_fl).getParent().getParent();
		assertEquals(2, difView.getDisplayedChild());
		assertEquals(0, DrugListAdapter.curSinglePos);
		// The effects line is followed by the count of selected drugs in the same class.
		assertEquals("Aspirin: raises the risk of bleeding; lowers the heart protection of aspirin\nDrugs of the same class: 1",
				text(R.id.dif_effects_tv));
		assertEquals(View.VISIBLE, frag(R.id.dif_single_fl).findViewById(R.id.warning_banner_ll).getVisibility());
		ListView single = frag(R.id.dif_single_fl).findViewById(R.id.interactions_lv);
		assertEquals(Arrays.asList("Major", "Aspirin + Warfarin", "Moderate", "Aspirin + Ibuprofen"), names(single.getAdapter()));

		activity.onBackPressed();
		selected.performItemClick(null, 1, 1); // Ibuprofen: a tap before its list arrives opens a row shown
		single.performItemClick(null, 1, 1);
		// Row 1 of Aspirin's list, Aspirin + Warfarin, is what was opened.
		assertEquals(602101, openedCode());
		settle();
		activity.onBackPressed();
		assertEquals(1, difView.getDisplayedChild());
		assertEquals("Drug interactions", activity.getActionBar().getTitle().toString());
		// The up button goes straight back to the drug lists, whereas back at that view finishes
		// the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(0, difView.getDisplayedChild());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoOpensAboutRecordAndClearEmptiesTheSelection() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_dif_info);
		assertEquals(602002, openedCode());

		select("Warfarin", "Aspirin", "Metoprolol");
		((ListView) frag(R.id.dif_selected_fl)).performItemClick(null, 1, 0);
		activity.onBackPressed();
		activity.onBackPressed();
		// The single-drug position stays set after backing out of that view.
		assertEquals(1, DrugListAdapter.curSinglePos);
		assertEquals(Arrays.asList(5), new ArrayList<>(DIFDB.noInteractions));
		// Clearing also empties the static no-interactions set and the single-drug position
		// checked below.
		shadowOf(activity).clickMenuItem(R.id.action_dif_clear);
		assertEquals("Drug list cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) frag(R.id.dif_selected_fl)).getAdapter().getCount());
		assertEquals("Selected drugs: 0", text(R.id.dif_selected_tv));
		assertEquals("Select drugs to check their interactions", text(R.id.dif_banner_tv));
		assertTrue(DIFDB.noInteractions.isEmpty());
		assertEquals(DrugListAdapter.CUR_SINGLE_NONE, DrugListAdapter.curSinglePos);
	}

	@Test
	public void aboutCodeFallsBackToCdrThenFixedCode() {
		// A non-numeric default falls back to the cdr code, and a missing or non-numeric cdr falls
		// back to 1245000. Each case only changes the stored props, so the method reads them again
		// on every call.
		String[][] cases = {{"{\"default\":\"x\",\"cdr\":\"602001\"}", "602001"}, {"{\"cdr\":\"?\"}", "1245000"}, {"{}", "1245000"}};
		for (String[] c : cases) {
			CategoriesDB.getCategoriesDB(ctx).getWritableDatabase().execSQL("UPDATE cats SET props = ? WHERE catcode = 602", new Object[] {c[0]});
			assertEquals(Integer.parseInt(c[1]), activity.getAboutCode());
		}
	}

	@Test
	public void significanceGroupsNoInteractionRowsAndDuplicates() throws Exception {
		for (Drug d : DIFDB.getDrugs(ctx, ""))
			if (!d.getName().startsWith("I") && !d.getName().startsWith("G"))
				DIFSelectedDB.getInstance(ctx).addDrug(d);
		// Built outside the activity, yet its refresh still updates the activity's banner, as the
		// check below shows.
		InteractionListAdapter a = new InteractionListAdapter(activity, null);
		a.refreshThreaded(InteractionListAdapter.Sort.SIGNIFICANCE, new Handler(Looper.getMainLooper()));
		settle();
		assertEquals(Arrays.asList("Major", "Amiodarone + Warfarin", "Aspirin + Warfarin", "Moderate", "Amiodarone + Simvastatin",
				"Minor", "Amiodarone + Metoprolol"), names(a));
		DIFSelectedDB.getInstance(ctx).removeDrug(1);
		a.refreshThreaded(InteractionListAdapter.Sort.SIGNIFICANCE, new Handler(Looper.getMainLooper()));
		settle();
		// After drug 1 is removed, no Amiodarone pairs are left, and the drugs left without any
		// interaction are listed under their own header.
		assertEquals(Arrays.asList("Major", "Aspirin + Warfarin", "No interactions", "Metoprolol", "Simvastatin"), names(a));
		// Row 3 is a drug in the no-interactions group, which has no record to open.
		assertNull(a.getRecordIntent(3));
		assertEquals("Interactions found: 1", text(R.id.dif_banner_tv));

		DrugInteractionItem odd = new DrugInteractionItem(DrugInteractionItem.Type.INTERACTION_ITEM, "Q", 1, "A", 1, 2, null);
		// An interaction whose significance matches no known group is listed under "Other".
		assertEquals("Other", InteractionListAdapter.arrange(ctx, Arrays.asList(odd), InteractionListAdapter.Sort.SIGNIFICANCE).get(0).getName());
		List<Drug> drugs = Arrays.asList(new Drug(1, "a", "NSAID"), new Drug(2, "b", "NSAID"), new Drug(3, "c", "NSAID"), new Drug(4, "d", "Statin"));
		// With no drug given, the three NSAIDs count as duplicates of each other and the lone
		// statin does not. With drug a given, the other two NSAIDs count. With d given, nothing
		// does.
		assertEquals(3, InteractionListAdapter.dupes(drugs, null));
		assertEquals(2, InteractionListAdapter.dupes(drugs, drugs.get(0)));
		assertEquals(0, InteractionListAdapter.dupes(drugs, drugs.get(3)));
	}

	@Test
	public void sampleContentHoldsDrugsInteractionsAndTheirRecords() throws Exception {
		ArrayList<Drug> drugs = DIFDB.getDrugs(ctx, "");
		ArrayList<DrugInteractionItem> found = DIFDB.getInteractions(ctx, drugs, -1);
		assertEquals(7, found.size());
		assertTrue(found.stream().anyMatch(i -> i.getName().equals("Grapefruit + Simvastatin")));
		List<Integer> codes = new ArrayList<>(Arrays.asList(602001, 602002));
		found.forEach(i -> codes.add(i.getCode()));
		for (int code : codes)
			assertTrue(new IndexRecord(new RecordUrl(code, 0), null).getTitle(ctx).length() > 0);

		// Once the category's database file is gone, both queries return empty lists instead of
		// failing.
		assertTrue(new File(cat.getSQLStyleDBPath(ctx)).delete());
		assertTrue(DIFDB.getDrugs(ctx, "").isEmpty());
		assertTrue(DIFDB.getInteractions(ctx, drugs, -1).isEmpty());
	}
}
