package com.quanetix.android.dif;

import androidx.fragment.app.Fragment;

/** Shell until [DIF] fills it. */
public class InteractionNameFragment extends Fragment {
	public interface InteractionSelectedListener {
		void onInteractionSelected(int viewNum);
	}
}
