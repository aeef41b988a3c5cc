package com.quanetix.android.glimpse;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import com.quanetix.android.record.IndexRecord;

/** Shell until [LINKS] fills it. */
public class GlimpseSearcher {
	public GlimpseSearcher(Context context, String unused, Handler navigationHandler) {
		throw new UnsupportedOperationException("gap");
	}

	public String getSearchText() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isOK() {
		throw new UnsupportedOperationException("gap");
	}

	public LinearLayout loadGlimpseWebView() {
		throw new UnsupportedOperationException("gap");
	}

	public void searchThreaded(Handler resultHandler, String text) {
		throw new UnsupportedOperationException("gap");
	}

	public void setIR(IndexRecord record) {
		throw new UnsupportedOperationException("gap");
	}

	public void unregister() {
		throw new UnsupportedOperationException("gap");
	}
}
