package com.quanetix.android.category;

import android.content.Context;
import com.quanetix.android.model.SectionsIndexAdapter;

/** Shell until [TABLET] fills it. */
public class SectionsIndexCategory extends Category {
	public SectionsIndexCategory(Context context, SectionsIndexAdapter adapter) {
		super(null, 0);
		throw new UnsupportedOperationException("gap");
	}
}
