/*
 * Supplies the favorites list of SavedListFragment; load asks FavoritesDB for the favorites of the
 * current filter, tag and search text. setUp picks the starting filter, wires the search box to
 * the activity and shows the filter label. setFilterType and setSearchString change that state and
 * reload the list through update(false).
 */
package com.quanetix.android.savables;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quanetix.android.R;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;
import com.quanetix.android.utility.PropsLoader;

import java.util.List;

/** The favorites, pinned first, of the chosen filter (sticky across runs) and search text, with pin, tag and remove per row. */
public class FavoritesOnlyFragment extends SavedListFragment {
	private FilterType filter;
	private String tag = "";
	private String search = "";

	public static FavoritesOnlyFragment newInstance() {
		return new FavoritesOnlyFragment();
	}

	@Override
	protected boolean hasActions() {
		return true;
	}

	@Override
	protected void setUp(View root) {
		// Only the first setUp reads the stored filter; a stored tag filter or none falls back to
		// all, because the tag itself is never stored.
		if (filter == null)
			filter = PropsLoader.getProperties(getActivity()).getFavoritesStickyFilter();
		if (filter == null || filter == FilterType.tag)
			filter = FilterType.all;
		((EditText) root.findViewById(R.id.saved_list_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// The text reaches setSearchString only by way of the activity; on the tablet screen
			// SavedItemLists.onSearched passes it on.
			@Override
			public void afterTextChanged(Editable s) {
				((SavedItemFragmentListener) getActivity()).onSearched(s.toString());
			}
		});
		showFilter();
	}

	@Override
	protected List<? extends SavedItem> load(Context context) {
		return FavoritesDB.getInstance(context).getFavorites(filter, tag, search);
	}

	/** Shows the favorites of a kind, or those with the tag; a kind is kept as the sticky filter. */
	public void setFilterType(FilterType type, String tag) {
		filter = type == null ? FilterType.all : type;
		this.tag = tag;
		// A tag choice is not saved, so the next run starts from the last kind of favorite chosen.
		if (filter != FilterType.tag) {
			PropsLoader props = PropsLoader.getProperties(getActivity());
			props.setProperty(PropsLoader.Property.favorites_sticky_filter, filter.name());
			props.save(getActivity());
		}
		showFilter();
		update(false);
	}

	public void setSearchString(String search) {
		this.search = search;
		update(false);
	}

	private void showFilter() {
		// filter.ordinal() indexes favorites_filters, so that array must list its labels in
		// FilterType order; for a tag filter the label is the tag text itself.
		setFilterLabel(filter == FilterType.tag ? tag : getResources().getStringArray(R.array.favorites_filters)[filter.ordinal()]);
	}
}
