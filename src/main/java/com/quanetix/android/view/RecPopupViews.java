/*
 * Maps a navigation Bundle from RecordView to the kind of popup it asks for, with none when
 * nothing matches.
 */
package com.quanetix.android.view;

import android.os.Bundle;

/** Which popup a navigation bundle from the record view asks for. */
public class RecPopupViews {
	public enum RecPopupViewType {
		none, audio_media_player, video_media_player, processing_data
	}

	public static RecPopupViewType getPopupViewType(Bundle data) {
		// The checks run in order, so audio wins over video and video wins over processing_data. A
		// null bundle gives none.
		if (data == null)
			return RecPopupViewType.none;
		if (data.getString(RecordView.BundleKey.AUDIO_MEDIA_URL.name()) != null)
			return RecPopupViewType.audio_media_player;
		if (data.getString(RecordView.BundleKey.VIDEO_MEDIA_URL.name()) != null)
			return RecPopupViewType.video_media_player;
		if (data.getBoolean(RecordView.BundleKey.PROCESSING_DATA.name()))
			return RecPopupViewType.processing_data;
		return RecPopupViewType.none;
	}
}
