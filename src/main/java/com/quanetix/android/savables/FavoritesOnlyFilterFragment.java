/*
 * Builds the favorites filter list from FavoritesFilterRecyclerAdapter and checks the row that
 * matches the type and tag passed to newInstance. A tap hands that row's filter type and tag to
 * the activity, which must implement SavedItemFragmentListener.
 */
package com.quanetix.android.savables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The favorites filter panel: a kind of favorite or a tag, handed to the activity's handleFilterSelection. */
public class FavoritesOnlyFilterFragment extends Fragment {
	public static FavoritesOnlyFilterFragment newInstance(FavoritesFilterRecyclerAdapter.FilterType type, String tag) {
		FavoritesOnlyFilterFragment f = new FavoritesOnlyFilterFragment();
		Bundle args = new Bundle();
		// The type is stored as a Serializable in the arguments so it survives the fragment being
		// recreated; onCreateView reads it back under the same key.
		args.putSerializable("type", type);
		args.putString("tag", tag);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FavoritesFilterRecyclerAdapter choices = new FavoritesFilterRecyclerAdapter(getActivity());
		// A null type checks row 0 (all); a tag that is not among the rows gives -1 from
		// getPosition, so no row is checked.
		int checked = choices.indexOf((FavoritesFilterRecyclerAdapter.FilterType) getArguments().getSerializable("type"),
				getArguments().getString("tag"));
		return SavedListFragment.choices(getActivity(), choices, checked, (p, v, position, id) ->
				((SavedItemFragmentListener) getActivity()).handleFilterSelection(choices.getFilterType(position), choices.getTag(position)));
	}
}
