package com.quanetix.android.sync;

import android.content.Context;

/** Shell until [SYNC] fills it. */
public class CatsSyncDB {
	public CatsSyncDB(Context arg0, String arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getIsOK() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean load(SyncStatus arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("gap");
	}
}
