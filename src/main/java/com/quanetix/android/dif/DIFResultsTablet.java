package com.quanetix.android.dif;

import android.content.Context;
import android.widget.ViewFlipper;
import com.quanetix.android.category.DrugInteractionsCategory;

/** Shell until [DIF] fills it. */
public class DIFResultsTablet extends ViewFlipper {
	public DIFResultsTablet(Context context, DrugInteractionsCategory category, DIFView difView) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public void refreshInteractions() {
		throw new UnsupportedOperationException("gap");
	}

	public void showSingleInteractions(Drug drug) {
		throw new UnsupportedOperationException("gap");
	}

	public void tabletBannerClear() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateEffectsDupesBanner(String effects, int numInteractions, int drugDupes) {
		throw new UnsupportedOperationException("gap");
	}
}
