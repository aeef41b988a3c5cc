/*
 * Builds its view in code: a single-line find box above a ListView of drugs. Each edit of the box
 * calls refresh, which queries DIFDB.getDrugs with the box text and hands the drugs to the
 * DrugListAdapter. A tap adds that drug to DIFSelectedDB and then tells the host activity, which
 * must implement DrugSelectedListener or the cast throws ClassCastException.
 */
package com.quanetix.android.dif;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quanetix.android.R;

/** A find box over the category's drugs; tapping a drug selects it. */
public class AllDrugsFragment extends Fragment {
	public interface DrugSelectedListener {
		void onDrugSelected(int pos);
	}

	private EditText findET;
	private DrugListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		findET = new EditText(context);
		findET.setHint(R.string.dif_find_hint);
		findET.setSingleLine();
		findET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		// The adapter starts with no drugs; the refresh call below fills it.
		adapter = new DrugListAdapter(context, null);
		ListView lv = new ListView(context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener((parent, view, pos, id) -> {
			// The drug is stored before the activity is told. The listener gets the list position,
			// not the drug code.
			DIFSelectedDB.getInstance(context).addDrug(adapter.getItem(pos));
			((DrugSelectedListener) getActivity()).onDrugSelected(pos);
		});
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(findET);
		ll.addView(lv);
		// refresh runs once the views exist, so the list first shows every drug: empty text
		// becomes the pattern "%%".
		refresh();
		return ll;
	}

	/** Lists the drugs whose names hold the find box's text. */
	public void refresh() {
		// adapter and findET are set only in onCreateView, so before that this does nothing.
		if (adapter != null)
			adapter.setDrugs(DIFDB.getDrugs(getActivity(), findET.getText().toString()));
	}

	/** Empties the find box, which lists all drugs again. */
	public void reset() {
		// setText fires afterTextChanged, and that is what refreshes the list.
		if (findET != null)
			findET.setText("");
	}
}
