/*
 * Builds the literature screen in code: a vertical layout with a search form container above a
 * content container that takes the rest of the height. The launching intent's extras are passed
 * unchanged as arguments to the search form and to the first content fragment, which contentFrag
 * chooses from the keys present. When already on this screen, open replaces the content with a
 * citation or a search and adds a back stack entry; from any other activity it starts a new
 * screen. The action bar's up button closes the screen.
 */
package com.quanetix.android.medline;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.ForuCategory;
import com.quanetix.android.category.MedlineCategory;

/**
 * The literature screen: the search form (MedlSearchFrag) over a search's results (MedlResultsFrag), one
 * citation (MedlCitationFrag) or, for a For-you category of searches, the saved searches (MedlSavedFrag).
 * Extras, also the fragments' arguments: medlCat, and citation or searchData
 * (with feedUrl for a saved search's feed).
 */
public class MedlineActivity extends UBActivity {
	/**
	 * Extra and argument keys; open clears FEED, CITATION and SEARCH before it adds the new item's
	 * key.
	 */
	public static final String CAT = "medlCat", CITATION = "citation", SEARCH = "searchData", FEED = "feedUrl";

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(getColor(R.color.medl_bg_color));
		FrameLayout form = new FrameLayout(this), content = new FrameLayout(this);
		form.setId(R.id.medl_search_fl);
		content.setId(R.id.medl_content_fl);
		root.addView(form);
		// Height 0 with weight 1 makes the content fill whatever the form leaves at its default
		// wrap-content height.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// An intent without extras gets an empty bundle, so the lookups and fragment arguments
		// below never see null.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		MedlineCategory cat = extras.getParcelable(CAT);
		setTitle(cat != null ? cat.getName() : getString(R.string.medline_category_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on a first start: after recreation the fragment manager restores both fragments
		// itself, and adding them again would stack duplicates.
		if (state == null) {
			Fragment search = new MedlSearchFrag();
			// The form gets the same extras, so a SEARCH extra prefills its text with that
			// search's query.
			search.setArguments(extras);
			getFragmentManager().beginTransaction().add(R.id.medl_search_fl, search).commit();
			Fragment first = contentFrag(extras);
			if (first != null)
				getFragmentManager().beginTransaction().add(R.id.medl_content_fl, first).commit();
		}
	}

	private static Fragment contentFrag(Bundle args) {
		Object cat = args.getParcelable(CAT);
		// Keys are checked in order, so a citation wins over a search. With neither, only a
		// For-you searches category gets the saved-search list, and anything else returns null and
		// leaves the content empty.
		Fragment f = args.containsKey(CITATION) ? new MedlCitationFrag() : args.containsKey(SEARCH) ? new MedlResultsFrag()
				: cat instanceof ForuCategory && ((ForuCategory) cat).getForuType() == ForuCategory.ForuType.foru_searches ? new MedlSavedFrag() : null;
		if (f != null)
			f.setArguments(args);
		return f;
	}

	/** Shows the citation or the search's results here (back returns), or in a new literature screen. */
	public static void open(Activity activity, MedlineDBSavable savable) {
		if (!(activity instanceof MedlineActivity)) {
			openMedlineActivity(activity, new MedlineCategory(activity), savable);
			return;
		}
		// Works on a copy of the current extras, so the intent keeps the item the screen was
		// opened with.
		Bundle args = new Bundle(activity.getIntent().getExtras() != null ? activity.getIntent().getExtras() : new Bundle());
		args.remove(FEED);
		// Both item keys are cleared because contentFrag checks CITATION before SEARCH, and a
		// leftover citation would hide a new search. FEED is cleared too, as it belongs to the
		// saved search being replaced.
		args.remove(CITATION);
		args.remove(SEARCH);
		// Anything that is not a Citation is stored as a search, so contentFrag always returns a
		// fragment here.
		args.putParcelable(savable instanceof Citation ? CITATION : SEARCH, savable);
		activity.getFragmentManager().beginTransaction().replace(R.id.medl_content_fl, contentFrag(args)).addToBackStack(null).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the whole screen rather than popping the content back stack.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		RecordActivity.actionModeStarted(this, mode, false);
		super.onActionModeStarted(mode);
	}

	/** A selection menu item: handled by the citation shown. */
	public void onContextualMenuItemClicked(MenuItem item) {
		// Selection menu items are dropped unless a citation fills the content area.
		Fragment f = getFragmentManager().findFragmentById(R.id.medl_content_fl);
		if (f instanceof MedlCitationFrag)
			((MedlCitationFrag) f).onContextualMenuItemClicked(item);
	}
}
