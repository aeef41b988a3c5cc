package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.model.SectionsIndexAdapter;

/** Shell until [LINKS] fills it. */
public class SectionsIndexView extends LinearLayout {
	public SectionsIndexView(Context context, SectionsIndexAdapter adapter, Handler clickHandler, ContentCategory category, Handler updateHandler) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public void updateView(String anchor) {
		throw new UnsupportedOperationException("gap");
	}
}
