package com.quanetix.android.view;

import android.content.Context;
import android.widget.ViewFlipper;

/** Shell until [DIF] fills it. */
public class InteractionsView extends ViewFlipper {
	public InteractionsView(Context context) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void goBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateCatIcon() {
		throw new UnsupportedOperationException("gap");
	}
}
