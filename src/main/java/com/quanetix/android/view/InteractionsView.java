package com.quanetix.android.view;

import android.content.Context;

import com.quanetix.android.category.DrugInteractionsCategory;
import com.quanetix.android.dif.DIFView;

/** The drug interaction views inside a category screen (its activity implements DIFActivity's listeners); back steps to the previous view. */
public class InteractionsView extends DIFView {
	public InteractionsView(Context context, DrugInteractionsCategory category) {
		super(context, category);
	}

	public void goBack() {
		showPrevious();
	}

	/** Shows the category's banner again, after a configuration change. */
	public void updateCatIcon() {
		setBanner(category);
	}
}
