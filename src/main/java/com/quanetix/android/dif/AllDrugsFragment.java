package com.quanetix.android.dif;

import androidx.fragment.app.Fragment;

/** Shell until [DIF] fills it. */
public class AllDrugsFragment extends Fragment {
	public interface DrugSelectedListener {
		void onDrugSelected(int pos);
	}
}
