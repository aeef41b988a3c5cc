package com.quanetix.android.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Shell until [CORE] fills it. */
public class CatIcon {
		public CatIcon(Context arg0, String arg1, int arg2, boolean arg3) {
		throw new UnsupportedOperationException("gap");
	}

	public CatIcon(int arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public BitmapDrawable getBd() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean setImageViewImage(ImageView arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
