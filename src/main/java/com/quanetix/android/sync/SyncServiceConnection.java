package com.quanetix.android.sync;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Shell until [SYNC] fills it. */
public class SyncServiceConnection implements android.content.ServiceConnection {
	public enum BundleValues {
		BASE_URL, CREATOR_ID, CUSTOMER_KEY, DATA_DIR, PARTNER_ID, PROFILE_STRING, TABLET_MODE
	}

	/** Binds SyncService and starts the content update; postCheckHandler hears when it ends. */
	public static void startSync(android.app.Activity activity, boolean pullToRefresh, android.os.Handler postCheckHandler) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		throw new UnsupportedOperationException("gap");
	}
}
