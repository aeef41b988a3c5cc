package com.quanetix.android.dif;

import android.content.Context;

/** Shell until [DIF] fills it. */
public class DIFSelectedDB {
	public static DIFSelectedDB getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAllDrugs() {
		throw new UnsupportedOperationException("gap");
	}
}
