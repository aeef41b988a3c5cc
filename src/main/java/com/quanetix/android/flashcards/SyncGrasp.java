package com.quanetix.android.flashcards;

import android.content.Context;
import android.os.Handler;

/** Shell until [GRASP] fills it. */
public class SyncGrasp {
	public static SyncGrasp getInstance(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void sync(boolean foreground, Handler doneHandler) {
		throw new UnsupportedOperationException("gap");
	}
}
