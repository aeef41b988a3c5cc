package com.quanetix.android.dif;

import androidx.fragment.app.Fragment;

/** Shell until [DIF] fills it. */
public class SelectedDrugsFragment extends Fragment {
	public interface SelDrugSelectedListener {
		void onSelDrugSelected(int pos);

		void onSingleDrugSelected(Drug drug);
	}
}
