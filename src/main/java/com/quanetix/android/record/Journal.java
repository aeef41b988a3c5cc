package com.quanetix.android.record;

import com.quanetix.android.category.ContentCategory;

/** Shell until [MEDLINE] fills it. */
public class Journal extends Record {
	public Journal(int arg0, ContentCategory arg1, String arg2, int arg3) {
		super(arg0, arg1);
		throw new UnsupportedOperationException("gap");
	}

	public Journal(int arg0, ContentCategory arg1, String arg2, long arg3) {
		super(arg0, arg1);
		throw new UnsupportedOperationException("gap");
	}
}
