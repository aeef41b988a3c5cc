package com.quanetix.android.dif;

import android.content.Context;
import android.widget.ViewFlipper;
import com.quanetix.android.category.DrugInteractionsCategory;

/** Shell until [DIF] fills it. */
public class DIFView extends ViewFlipper {
	public DIFView(Context context, DrugInteractionsCategory category) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void clearAndResetFindDrugsList() {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshBothDrugLists() {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshInterations() {
		throw new UnsupportedOperationException("gap");
	}

	public void setBanner(DrugInteractionsCategory category) {
		throw new UnsupportedOperationException("gap");
	}

	public void showSingleInteractions(Drug drug) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateBanner(DrugInteractionsCategory category, int numInteractions) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateSelectedNumber() {
		throw new UnsupportedOperationException("gap");
	}
}
