package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.widget.ViewFlipper;
import com.quanetix.android.category.ContentCategory;

/** Shell until [INDEX] fills it. */
public class IndexView extends ViewFlipper {
	public IndexView(Context context, ContentCategory category, Handler indexItemHandler, Handler updateActionBarHandler) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void goBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void goAllTheWayBack() {
		throw new UnsupportedOperationException("gap");
	}

	public int getNodeNumFromName(String name) {
		throw new UnsupportedOperationException("gap");
	}

	public void setIndexNode(ContentCategory category, int node, String path) {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getListTopBannerVisible() {
		throw new UnsupportedOperationException("gap");
	}

	public void notifyListModelChange() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateFavsAndHistory() {
		throw new UnsupportedOperationException("gap");
	}

	public void setCurURL(String url) {
		throw new UnsupportedOperationException("gap");
	}
}
