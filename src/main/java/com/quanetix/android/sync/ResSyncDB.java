package com.quanetix.android.sync;

import android.content.Context;

/** Shell until [SYNC] fills it. */
public class ResSyncDB {
	public ResSyncDB(Context arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean syncResources(SyncStatus arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}
}
