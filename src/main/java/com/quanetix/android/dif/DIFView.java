/*
 * Hosts the phone's drug-interaction screens in a flipper inflated from dif_view, and adds five
 * fragments into its frames in one transaction. The constructor wires up the count banner, whose
 * tap opens child 1 only with at least one interaction on a phone, and the sort button, which
 * swaps the name and significance frames. Counts come in through updateBanner. Single-drug results
 * arrive on two main-looper handlers: one fills singleFragment's list and the other writes the
 * effects text. show flips the view and, when the context is a DIFActivity, lets its action bar
 * follow.
 */
package com.quanetix.android.dif;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.DrugInteractionsCategory;

/** The phone's drug interaction views: 0 pick drugs, 1 their interactions, 2 one drug against the rest. */
public class DIFView extends ViewFlipper {
	protected final DrugInteractionsCategory category;
	private final AllDrugsFragment allFragment = new AllDrugsFragment();
	private final SelectedDrugsFragment selectedFragment = new SelectedDrugsFragment();
	private final InteractionSignificanceFragment significanceFragment = new InteractionSignificanceFragment();
	private final InteractionNameFragment nameFragment = new InteractionNameFragment();
	private final InteractionSignificanceFragment singleFragment = new InteractionSignificanceFragment();
	/**
	 * -1 means nothing has been checked yet: bannerText then shows dif_banner_none, and a banner
	 * tap is ignored for anything up to 0.
	 */
	private int numInteractions = -1;

	private final Handler singleHandler = new Handler(Looper.getMainLooper(), msg -> {
		// Needs singleFragment's view to exist when the message arrives, because the list is
		// looked up in it.
		ListView lv = singleFragment.getView().findViewById(R.id.interactions_lv);
		lv.setAdapter((ListAdapter) msg.obj);
		return true;
	});

	private final Handler effectsHandler = new Handler(Looper.getMainLooper(), msg -> {
		((TextView) findViewById(R.id.dif_effects_tv)).setText(bannerText(getContext(), (String) msg.obj, msg.arg1, msg.arg2));
		return true;
	});

	public DIFView(Context context, DrugInteractionsCategory category) {
		super(context);
		this.category = category;
		// attachToRoot is true, so the layout's children become this flipper's children and fix
		// what children 0 to 2 are.
		LayoutInflater.from(context).inflate(R.layout.dif_view, this, true);
		((Activity) context).getFragmentManager().beginTransaction().add(R.id.dif_all_fl, allFragment)
				.add(R.id.dif_selected_fl, selectedFragment).add(R.id.dif_sig_fl, significanceFragment)
				.add(R.id.dif_name_fl, nameFragment).add(R.id.dif_single_fl, singleFragment).commit();
		findViewById(R.id.dif_banner_tv).setOnClickListener(v -> {
			if (numInteractions > 0 && !UBActivity.getTabMode()) // a tablet shows them beside the form
				show(1);
		});
		Button sort = findViewById(R.id.dif_sort_btn);
		sort.setOnClickListener(v -> {
			// byName is true while the name frame is hidden, so the first click shows the name
			// list, hides the significance list, and relabels the button to offer switching back.
			boolean byName = findViewById(R.id.dif_name_fl).getVisibility() != VISIBLE;
			findViewById(R.id.dif_name_fl).setVisibility(byName ? VISIBLE : GONE);
			findViewById(R.id.dif_sig_fl).setVisibility(byName ? GONE : VISIBLE);
			sort.setText(byName ? R.string.dif_by_significance : R.string.dif_by_name);
		});
		// Starts at -1, so the banner first reads "none".
		updateBanner(category, numInteractions);
		updateSelectedNumber();
	}

	/** A banner's text: the effects, else the number of interactions, then the drugs of the same class. */
	static String bannerText(Context context, String effects, int numInteractions, int drugDupes) {
		// Effects text wins over the count. For example, null effects, 3 interactions and 2 dupes
		// give the dif_banner_count text for 3, a newline, then dif_dupes for 2; with 0 dupes only
		// the first line is returned.
		String text = effects != null ? effects : numInteractions < 0 ? context.getString(R.string.dif_banner_none)
				: context.getString(R.string.dif_banner_count, numInteractions);
		return drugDupes > 0 ? text + "\n" + context.getString(R.string.dif_dupes, drugDupes) : text;
	}

	private void show(int view) {
		setDisplayedChild(view);
		// Other hosts just flip the view with no action-bar update.
		if (getContext() instanceof DIFActivity)
			((DIFActivity) getContext()).updateActionBar(view);
	}

	public boolean canGoBack() {
		return getDisplayedChild() > 0;
	}

	public void clearAndResetFindDrugsList() {
		allFragment.reset();
	}

	public void refreshBothDrugLists() {
		allFragment.refresh();
		selectedFragment.refresh();
	}

	public void refreshInterations() {
		// Before the significance fragment's onCreateView there is no view, so both refreshes are
		// skipped; nameFragment.refresh also guards itself on its list.
		if (significanceFragment.getView() != null) {
			significanceFragment.refresh();
			nameFragment.refresh();
		}
	}

	public void setBanner(DrugInteractionsCategory category) {
		updateBanner(category, numInteractions);
	}

	/** Shows the number of interactions (-1: none checked); tapping the banner shows them when there are any. */
	public void updateBanner(DrugInteractionsCategory category, int numInteractions) {
		this.numInteractions = numInteractions;
		((TextView) findViewById(R.id.dif_banner_tv)).setText(bannerText(getContext(), null, numInteractions, 0));
	}

	public void showSingleInteractions(Drug drug) {
		singleFragment.refreshWithSingle(drug, singleHandler, effectsHandler);
		show(2);
	}

	public void updateSelectedNumber() {
		((TextView) findViewById(R.id.dif_selected_tv)).setText(
				getContext().getString(R.string.dif_selected_count, DIFSelectedDB.getInstance(getContext()).getDrugs().size()));
		// The count reads every selected drug on the calling thread just to take the size.
		selectedFragment.refresh();
	}
}
