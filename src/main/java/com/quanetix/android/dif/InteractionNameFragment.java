/*
 * A fragment whose whole view is one ListView of the interactions sorted by name. Each refresh
 * makes a new InteractionListAdapter, runs its threaded refresh and sets it on the list once the
 * done handler fires. Row taps ask that adapter for the record Intent.
 */
package com.quanetix.android.dif;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/** Lists the interactions among the selected drugs alphabetically; a row opens its record. */
public class InteractionNameFragment extends Fragment {
	public interface InteractionSelectedListener {
		void onInteractionSelected(int viewNum);
	}

	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lv = new ListView(getActivity());
		lv.setOnItemClickListener((parent, view, pos, id) -> {
			Intent intent = ((InteractionListAdapter) parent.getAdapter()).getRecordIntent(pos);
			if (intent != null)
				startActivity(intent);
		});
		// Fills the list as soon as it exists; later calls come from outside, such as
		// DIFView.refreshInterations.
		refresh();
		return lv;
	}

	public void refresh() {
		// Before onCreateView there is no list to fill, so the call does nothing.
		if (lv == null)
			return;
		InteractionListAdapter adapter = new InteractionListAdapter(getActivity(), null);
		adapter.refreshThreaded(InteractionListAdapter.Sort.NAME, new Handler(Looper.getMainLooper(), msg -> {
			lv.setAdapter(adapter);
			return true;
		}));
	}
}
