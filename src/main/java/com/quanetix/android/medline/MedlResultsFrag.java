/*
 * Lists the citations a search returns. The view is built at once with the search title and a save
 * button. The results are then fetched from the feed URL in the arguments, or else from the
 * service URL of the search's query. The list and the title are filled when the answer comes back
 * on the main thread.
 */
package com.quanetix.android.medline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetix.android.R;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.sync.SyncFavorites;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A search's results from the service (or its feed): title and count, a save button, the citations to open. */
public class MedlResultsFrag extends androidx.fragment.app.Fragment {
	/**
	 * Kept index-aligned with the adapter rows, so a tapped position picks its citation.
	 */
	private final ArrayList<Citation> citations = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		SearchData search = getArguments().getParcelable(MedlineActivity.SEARCH);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = (TextView) inflater.inflate(R.layout.list_item_tv, root, false);
		title.setId(R.id.title_1_tv);
		title.setText(search.getDisplayString());
		root.addView(title);
		Button save = new Button(getActivity());
		save.setId(R.id.favorite_b);
		save.setText(R.string.medl_save_search);
		FavoritesDB favs = FavoritesDB.getInstance(getActivity());
		// Enabled only while no favorite with the search's key exists. A tap saves the search,
		// requests a favorites sync and disables the button.
		save.setEnabled(favs.getFavMedRecord(search.getKeyString()) == null);
		save.setOnClickListener(v -> {
			favs.addSavable(search, true);
			SyncFavorites.getSyncFavorites(getActivity()).sync(false, null);
			save.setEnabled(false);
			Toast.makeText(getActivity(), search.getDisplayString() + " " + getString(R.string.added_to_favs_msg_default), Toast.LENGTH_SHORT).show();
		});
		root.addView(save);
		ListView list = new ListView(getActivity());
		list.setId(R.id.lv);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_tv);
		list.setAdapter(adapter);
		list.setOnItemClickListener((p, v, pos, id) -> MedlineActivity.open(getActivity(), citations.get(pos)));
		// Height 0 with weight 1 lets the list take all the space left below the title and the
		// button.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		ForuProfile service = ForuProfile.getInstance(getActivity());
		String feed = getArguments().getString(MedlineActivity.FEED);
		service.get(feed != null ? feed : service.url(search.getSearchQuery()), body -> {
			if (!isAdded())
				return;
			// Both lists are cleared together to stay aligned. A null body becomes an empty
			// string, so it fails parsing like bad JSON. Any parse failure shows no_connection as
			// the count and keeps the rows already added.
			citations.clear();
			adapter.clear();
			String count;
			try {
				JSONObject o = new JSONObject(body == null ? "" : body);
				JSONArray a = o.getJSONArray("citations");
				for (int i = 0; i < a.length(); i++) {
					Citation c = new Citation(a.getJSONObject(i));
					citations.add(c);
					adapter.add(c.getDisplayString() + "\n" + c.getDetail());
				}
				count = String.valueOf(o.getInt("count"));
			} catch (JSONException e) {
				count = getString(R.string.no_connection);
			}
			// For example "aspirin (42)", or the no_connection text in place of the number.
			title.setText(search.getDisplayString() + " (" + count + ")");
		});
		return root;
	}
}
