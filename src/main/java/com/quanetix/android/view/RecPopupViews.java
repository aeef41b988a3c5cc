package com.quanetix.android.view;

import android.os.Bundle;

/** Shell until [LINKS] fills it. */
public class RecPopupViews {
	public enum RecPopupViewType {
		none, audio_media_player, video_media_player, processing_data
	}

	public static RecPopupViewType getPopupViewType(Bundle data) {
		throw new UnsupportedOperationException("gap");
	}
}
