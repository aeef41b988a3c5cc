/*
 * Lists the saved searches from FavoritesDB, read once when the view is built. A tap opens the
 * medline activity for that search with the feed URL from ForuProfile, which is null unless the
 * search has a feed.
 */
package com.quanetix.android.medline;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;

import java.util.ArrayList;

/** The saved literature searches (a For-you category of searches): a tap shows a search's results, from its feed when it has one. */
public class MedlSavedFrag extends androidx.fragment.app.Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		Activity a = getActivity();
		ArrayList<SearchData> searches = new ArrayList<>();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(a, R.layout.list_item_tv);
		// searches and the adapter rows grow together, so a list position indexes both. Each
		// favorite under the searches filter is cast to SearchData.
		for (FavMedRecord f : FavoritesDB.getInstance(a).getFavorites(FilterType.searches, null, null)) {
			searches.add((SearchData) f.getMedlineSavable());
			adapter.add(f.getTitle());
		}
		ListView list = new ListView(a);
		list.setId(R.id.lv);
		list.setAdapter(adapter);
		list.setOnItemClickListener((p, v, pos, id) -> UBActivity.openMedlineActivity(a, getArguments().getParcelable(MedlineActivity.CAT),
				searches.get(pos), false, false, null, null, ForuProfile.getInstance(a).getSavedSearchFeedUrl(a, searches.get(pos))));
		return list;
	}
}
