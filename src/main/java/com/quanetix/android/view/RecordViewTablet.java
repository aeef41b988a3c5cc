package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import com.quanetix.android.record.Record;

/** Shell until [TABLET] fills it. */
public class RecordViewTablet extends RecordView {
	public RecordViewTablet(Context context, LinearLayout parent, Handler navigationHandler, Handler h2, Handler h3, Handler h4,
			Handler h5, Handler h6, Handler h7, Handler h8, Handler h9, Handler h10) {
		super(context, parent, navigationHandler, h2, h3, h4, h5, h6, h7, h8, h9, h10);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoForward() {
		throw new UnsupportedOperationException("gap");
	}

	public void goForward() {
		throw new UnsupportedOperationException("gap");
	}

	public View findChildViewById(int id) {
		throw new UnsupportedOperationException("gap");
	}

	public void removeAllFavorites() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeFavorite(Record record) {
		throw new UnsupportedOperationException("gap");
	}

	public void resetActionBarFindDialog() {
		throw new UnsupportedOperationException("gap");
	}

	public void setNewRecordViewGroup(LinearLayout parent) {
		throw new UnsupportedOperationException("gap");
	}
}
