package com.quanetix.android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/** Shell until [LINKS] fills it. */
public class MediaView extends LinearLayout {
	public MediaView(Context context, String mediaUrl, int catCode, int catVersion, int recordCode) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public RelativeLayout getMediaPlayerRL() {
		throw new UnsupportedOperationException("gap");
	}

	public int getPreferredDialogHeight() {
		throw new UnsupportedOperationException("gap");
	}

	public void stop() {
		throw new UnsupportedOperationException("gap");
	}
}
