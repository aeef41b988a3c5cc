/*
 * Supplies the recents list of SavedListFragment from HistoryDB, hiding the filter bar and showing
 * a clear button in its place.
 */
package com.quanetix.android.savables;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.record.HistoryDB;

import java.util.List;

/** The records opened lately, newest first, with a button that clears them after asking. */
public class RecentsOnlyFragment extends SavedListFragment {
	public static RecentsOnlyFragment newInstance() {
		return new RecentsOnlyFragment();
	}

	@Override
	protected void setUp(View root) {
		root.findViewById(R.id.saved_list_bar).setVisibility(View.GONE);
		View clear = root.findViewById(R.id.saved_list_clear);
		clear.setVisibility(View.VISIBLE);
		// sendEmptyMessage(0) starts the handler that SavedItemActivity returns; the Handler built
		// here reloads the list with update(true) whenever it gets a message.
		clear.setOnClickListener(v -> SavedItemActivity.getClearHistoryDialogHandler((UBActivity) getActivity(), null,
				new Handler(msg -> {
					update(true);
					// Returning true marks the message as handled.
					return true;
				})).sendEmptyMessage(0));
	}

	@Override
	protected List<? extends SavedItem> load(Context context) {
		return HistoryDB.getInstance(context).getRecords();
	}
}
