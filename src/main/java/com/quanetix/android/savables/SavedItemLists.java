/*
 * Builds, in code, a vertical layout with a row of three tab buttons over a page frame, and hosts
 * the favorites, notes and recents list fragments in that frame, showing one and hiding the
 * others. The activity forwards filter clicks, filter choices, search text, refreshes and
 * data-change notices here, and each goes to the list it concerns. The current tab, favorites
 * filter and tag and note filter are kept here and passed to the filter panels that
 * SavedItemActivity opens. addViewPagerToContainer must run before any page can be shown; until
 * then setCurItem only records the tab.
 */
package com.quanetix.android.savables;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.SavedItemActivity.SavedItemType;
import com.quanetix.android.medline.TagDialogView;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The favorites, notes and recents lists of the tablet saved items screen as pages under a row of
 * tabs, with the phone screen's filters (over the page), search and item options.
 */
public class SavedItemLists {
	private final AppCompatActivity activity;
	private final LinearLayout pager;
	/**
	 * tabs, titles and pages are all indexed by SavedItemType ordinal, so SavedItemType must have
	 * the same count and order as these arrays.
	 */
	private final Button[] tabs = new Button[3];
	private final FavoritesOnlyFragment favorites = FavoritesOnlyFragment.newInstance();
	private final NotesOnlyFragment notes = NotesOnlyFragment.newInstance();
	private final RecentsOnlyFragment recents = RecentsOnlyFragment.newInstance();
	private final SavedListFragment[] pages = {favorites, notes, recents};
	/**
	 * A generated id lets the fragment transactions find the page frame; it is also handed to
	 * SavedItemActivity.filterClick.
	 */
	private final int pageId = View.generateViewId();
	private SavedItemType cur = SavedItemType.favorites;
	private FilterType favsFilter;
	private String favsTag = "";
	private NoteFilter noteFilter;
	/**
	 * Whether the three fragments have been added yet; only the first addViewPagerToContainer adds
	 * them.
	 */
	private boolean added;

	/** The second argument is kept for the caller; the tablet lists have one form. */
	public SavedItemLists(Context context, boolean unused) {
		activity = (AppCompatActivity) context;
		// May be null, which the filter panel treats as row 0 (all); favsTag starts empty.
		favsFilter = PropsLoader.getProperties(context).getFavoritesStickyFilter();
		pager = new LinearLayout(context);
		pager.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		int[] titles = {R.string.favorites_category_title, R.string.notes_category_title, R.string.history_category_title};
		for (SavedItemType type : SavedItemType.values()) {
			Button tab = tabs[type.ordinal()] = new Button(context);
			tab.setText(titles[type.ordinal()]);
			// Each lambda captures its own loop value of type, so each button selects its own
			// page.
			tab.setOnClickListener(v -> setCurItem(type));
			// Zero width with weight 1 makes the three tabs share the row equally.
			row.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		FrameLayout page = new FrameLayout(context);
		page.setId(pageId);
		pager.addView(row);
		pager.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** Puts the tabs and pages into the container (they leave the one they were in). */
	public void addViewPagerToContainer(FrameLayout container) {
		// The layout is taken out of its previous container first, because adding a view that
		// still has a parent throws IllegalStateException.
		if (pager.getParent() != null)
			((ViewGroup) pager.getParent()).removeView(pager);
		container.addView(pager);
		// Later calls only reattach the layout and apply show and hide again, so the fragments are
		// never added twice.
		if (!added) {
			FragmentTransaction ft = fm().beginTransaction();
			for (SavedListFragment f : pages)
				ft.add(pageId, f);
			ft.commit();
			added = true;
		}
		showPage();
	}

	private FragmentManager fm() {
		return activity.getFragmentManager();
	}

	public void setCurItem(SavedItemType type) {
		// Any open filter panel is closed first, while cur still names the list it belongs to,
		// since removeFilterFragment finds the panel by cur's class name.
		removeFilterFragment();
		cur = type;
		// Before the fragments are added there is nothing to show; addViewPagerToContainer shows
		// cur later.
		if (added)
			showPage();
	}

	private void showPage() {
		// One transaction shows the page of cur and hides the other two, and only cur's tab is
		// marked selected.
		FragmentTransaction ft = fm().beginTransaction();
		for (SavedItemType type : SavedItemType.values()) {
			tabs[type.ordinal()].setSelected(type == cur);
			if (type == cur)
				ft.show(pages[type.ordinal()]);
			else
				ft.hide(pages[type.ordinal()]);
		}
		ft.commit();
	}

	public String getFilterFragmentClassName() {
		return SavedItemActivity.getFilterFragmentClassName(cur);
	}

	public void onFilterClick() {
		SavedItemActivity.filterClick(activity, cur, favsFilter, favsTag, noteFilter, pageId);
	}

	public void handleFilterSelection(Object selection, String tag) {
		// Note and favorite filters are told apart by type; any other selection returns at once
		// and leaves the panel open.
		if (selection instanceof NoteFilter) {
			noteFilter = (NoteFilter) selection;
			notes.setFilterType(noteFilter);
		} else if (selection instanceof FilterType) {
			favsFilter = (FilterType) selection;
			favsTag = tag;
			favorites.setFilterType(favsFilter, favsTag);
		} else
			return;
		// The panel is closed only after the list has its new filter.
		removeFilterFragment();
	}

	/** Closes the filter panel of the list shown, if it is open. */
	public void removeFilterFragment() {
		String name = getFilterFragmentClassName();
		android.app.Fragment filter = name == null ? null : fm().findFragmentByTag(name);
		if (filter != null && filter.isAdded()) {
			fm().beginTransaction().remove(filter).commit();
			// Pops the back stack entry named by the class name, and every entry above it, so Back
			// does not come back to the removed panel.
			fm().popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/** Back closes an open filter panel; false when there is none. */
	public boolean goBack() {
		String name = getFilterFragmentClassName();
		// Only a panel present under the current list's name counts; when there is one, Back is
		// used up by closing it.
		if (name == null || fm().findFragmentByTag(name) == null)
			return false;
		removeFilterFragment();
		return true;
	}

	public void onSearched(String search) {
		favorites.setSearchString(search);
	}

	/** After a pull to refresh: the spinner stops and the list shown loads again. */
	public void onRefreshed() {
		// The refresh layout is looked for only as the first child of the content view; when it is
		// not there, the list still reloads.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (root instanceof SwipeRefreshLayout)
			((SwipeRefreshLayout) root).setRefreshing(false);
		pages[cur.ordinal()].update(true);
	}

	public void notifyFavoritesChanged() {
		favorites.update(false);
	}

	public void notifyNotesChanged() {
		notes.update(false);
	}

	public void refreshRecents() {
		recents.update(false);
	}

	/** A favorite's option: 0 pins or unpins it, 1 tags it, 2 removes it. */
	public void doFavListItemOption(Context context, int option, FavMedRecord fmr, boolean isPinned) {
		FavoritesDB db = FavoritesDB.getInstance(context);
		// Pinning is stored as the FavoritesDB.PIN tag, so pin and unpin are tag changes.
		ArrayList<String> pin = new ArrayList<>(Collections.singletonList(FavoritesDB.PIN));
		// Option 0 removes PIN when isPinned is true and adds it otherwise; any option other than
		// 0 or 1 removes the favorite and all its tags.
		if (option == 0 && isPinned)
			db.removeRecFromSpecificTags(fmr.getSavable(), pin, true);
		else if (option == 0)
			db.addTagsToDB(fmr.getSavable(), pin, true);
		else if (option == 1) {
			// The dialog's Handler reloads the favorites list when it gets a message; it returns
			// false, so the message is not marked as handled.
			new TagDialogView(context, fmr).show(activity, new Handler(Looper.getMainLooper(), msg -> {
				favorites.update(false);
				return false;
			}));
		} else {
			db.removeSavable(fmr.getSavable());
			db.removeRecFromAllTags(fmr.getSavable());
		}
		// A sync runs right after a pin change or a removal; tagging starts no sync here.
		if (option != 1)
			SyncFavorites.getSyncFavorites(context).sync(false, null);
		// Every option reloads the list at once; for tagging the Handler reloads it again when the
		// dialog sends its message.
		favorites.update(false);
	}

	/** Asks to remove the note, as the phone screen does. */
	public void longClickNotes(Context context, SavedItem item) {
		// The notes fragment is passed so the phone screen's long-click code acts on the list
		// shown here.
		SavedItemActivity.savedItemLongClick(activity, item, notes);
	}
}
