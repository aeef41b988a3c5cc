/*
 * Shows the selected drugs from DIFSelectedDB in a DrugListAdapter with remove buttons. The host
 * activity must implement SelDrugSelectedListener, or the cast in onCreateView throws. Removing
 * deletes by code, clears the highlighted single drug and reports the position. Tapping a row
 * stores it in the static curSinglePos, redraws the highlight and hands the drug to the listener.
 */
package com.quanetix.android.dif;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/** The selected drugs: tapping one shows it against the rest, its remove button unselects it. */
public class SelectedDrugsFragment extends Fragment {
	public interface SelDrugSelectedListener {
		void onSelDrugSelected(int pos);

		void onSingleDrugSelected(Drug drug);
	}

	private DrugListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		SelDrugSelectedListener listener = (SelDrugSelectedListener) context;
		adapter = new DrugListAdapter(context, v -> {
			// DrugListAdapter.getView tags each remove button with its row position.
			int pos = (Integer) v.getTag();
			// The adapter still holds the rows from before the delete, so pos still points at the
			// removed drug; the shown list changes only when refresh runs.
			DIFSelectedDB.getInstance(context).removeDrug(adapter.getItem(pos).getCode());
			// Positions shift after a delete, so the stored single-drug position is cleared
			// instead of kept.
			DrugListAdapter.curSinglePos = DrugListAdapter.CUR_SINGLE_NONE;
			listener.onSelDrugSelected(pos);
		});
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener((parent, view, pos, id) -> {
			DrugListAdapter.curSinglePos = pos;
			adapter.notifyDataSetChanged();
			listener.onSingleDrugSelected(adapter.getItem(pos));
		});
		refresh();
		return lv;
	}

	public void refresh() {
		// Does nothing until onCreateView has made the adapter.
		if (adapter != null)
			adapter.setDrugs(DIFSelectedDB.getInstance(getActivity()).getDrugs());
	}
}
