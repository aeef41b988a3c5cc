/*
 * Shows one citation passed in the fragment arguments, with a button to save or remove it and
 * actions on selected text. The views are filled at once from the parceled citation. The service
 * is then asked for the full record by PMID, and when it arrives the citation is replaced and the
 * views are filled again. show is the single writer of the views, so it runs after every change of
 * citation or favorite state.
 */
package com.quanetix.android.medline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.sync.SyncFavorites;

import org.json.JSONException;
import org.json.JSONObject;

/** One citation: title, authors and source, abstract (fetched by its PMID), and a button to save or remove it. */
public class MedlCitationFrag extends androidx.fragment.app.Fragment {
	public enum UIMode {
		citation_view
	}

	private Citation citation;
	private TextView title, detail, abstractText;
	private Button favorite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		citation = getArguments().getParcelable(MedlineActivity.CITATION);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		title = text(ll, inflater, R.id.title_1_tv);
		detail = text(ll, inflater, R.id.list_item_tv);
		favorite = new Button(getActivity());
		favorite.setId(R.id.favorite_b);
		favorite.setOnClickListener(v -> toggleFavorite());
		ll.addView(favorite);
		abstractText = text(ll, inflater, R.id.medl_abstract_tv);
		abstractText.setTextIsSelectable(true);
		show();
		ForuProfile service = ForuProfile.getInstance(getActivity());
		// The callback runs on the main thread. A null body keeps the parceled data, and a reply
		// for a fragment no longer added is dropped. Only JSON that fails to parse reaches the
		// catch, which then puts no_results in the abstract.
		service.get(service.url("cmd=medlcitation&pmid=" + citation.getPMID()), body -> {
			try {
				if (body != null && isAdded()) {
					citation = new Citation(new JSONObject(body));
					show();
				}
			} catch (JSONException e) {
				abstractText.setText(R.string.no_results);
			}
		});
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(ll);
		return scroll;
	}

	private static TextView text(LinearLayout parent, LayoutInflater inflater, int id) {
		// Inflated without attaching and then added, so the given id replaces the layout's own one
		// before the view joins the column.
		TextView tv = (TextView) inflater.inflate(R.layout.list_item_tv, parent, false);
		tv.setId(id);
		parent.addView(tv);
		return tv;
	}

	private boolean saved() {
		return FavoritesDB.getInstance(getActivity()).getFavMedRecord(citation.getPMID()) != null;
	}

	private void show() {
		title.setText(citation.getDisplayString());
		// Gives "PMID 123" when the detail is empty, otherwise something like "A. S. Y. PMID 123".
		detail.setText(citation.getDetail() + (citation.getDetail().isEmpty() ? "" : ". ") + "PMID " + citation.getPMID());
		abstractText.setText(citation.abstractText);
		favorite.setText(saved() ? R.string.remove_favorite : R.string.favorite);
	}

	private void toggleFavorite() {
		// Saved state is read again from FavoritesDB by PMID on every tap. After the change a
		// favorites sync is requested, and show updates the button label.
		FavoritesDB favs = FavoritesDB.getInstance(getActivity());
		if (saved())
			favs.removeSavable(citation);
		else
			favs.addSavable(citation, true);
		SyncFavorites.getSyncFavorites(getActivity()).sync(false, null);
		show();
	}

	/** A selection menu item: copy the selected text, or search the literature for it. */
	public void onContextualMenuItemClicked(MenuItem item) {
		TextView tv = abstractText.hasSelection() ? abstractText : title;
		// With nothing selected both ends are -1, and the start can exceed the end when text is
		// selected backwards. So the ends are clamped to 0 and ordered: start 10 and end 4 cut the
		// range 4 to 10, and no selection gives an empty string.
		int a = Math.max(0, tv.getSelectionStart()), b = Math.max(0, tv.getSelectionEnd());
		String selected = tv.getText().subSequence(Math.min(a, b), Math.max(a, b)).toString();
		if (item.getItemId() == R.id.action_copy) {
			ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(citation.getDisplayString(), selected));
		} else if (item.getItemId() == R.id.action_medlsearch && SearchData.forQuery(selected) != null) {
			MedlineActivity.open(getActivity(), SearchData.forQuery(selected));
		}
	}
}
