package com.quanetix.android.medline;

import android.content.Context;
import androidx.fragment.app.Fragment;

/** Shell until [MEDLINE] fills it. */
public class MedlSearchFrag extends androidx.fragment.app.Fragment {
	public static void openMedlActivityWithSearchStr(Context arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}
}
