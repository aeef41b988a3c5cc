package com.quanetix.android;

import android.os.Handler;
import android.os.IBinder;

import com.quanetix.android.view.IndexPanel;

/** Shell until [CORE] fills it. */
public class MainActivity extends UBActivity {
	public static void showSearchDialogForTablet(IndexAndRecActivity activity, Handler navigationHandler, IBinder windowToken,
			IndexPanel indexPanel, String searchText, boolean fullText) {
		throw new UnsupportedOperationException("gap");
	}
}
