/*
 * Builds a RelativeLayout with the audio file's name and a play/pause button beneath it, and
 * drives one MediaPlayer that the constructor prepares and starts at once. When the file is
 * missing or cannot be played, the name shows a not-found message and the button is disabled. The
 * caller places getMediaPlayerRL in a dialog and calls stop to release the player.
 */
package com.quanetix.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.resource.ResourceBundle;
import com.quanetix.android.sync.Statistics;

import java.io.File;
import java.io.IOException;

/** Plays an audio file of a bundle link: its name and a play/pause button; playing starts at once. */
public class MediaView {
	private final RelativeLayout rl;
	private final MediaPlayer player = new MediaPlayer();

	public MediaView(Context context, String mediaUrl, int catCode, int catVersion, int recordCode) {
		rl = new RelativeLayout(context);
		// The padding on every side is half the platform's app icon size.
		int pad = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 2;
		rl.setPadding(pad, pad, pad, pad);
		TextView name = new TextView(context);
		name.setId(View.generateViewId());
		Button button = new Button(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, name.getId());
		rl.addView(name);
		rl.addView(button, lp);
		File file = ResourceBundle.fileOf(context, mediaUrl);
		try {
			// A missing file is raised as an IOException so that it takes the same catch path as a
			// failed prepare.
			if (file == null)
				throw new IOException("no file for " + mediaUrl);
			name.setText(file.getName());
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
			// The statistic is named after the file without its last extension, e.g. "heart.mp3"
			// gives "heart".
			new Statistics().incrementMediaStat(context, catCode, catVersion, recordCode, Statistics.MediaType.audio.name(),
					file.getName().replaceFirst("\\.[^.]*$", ""));
		} catch (IOException | RuntimeException e) {
			Log.e("MediaView", "can't play " + mediaUrl + ": " + e);
			name.setText(R.string.media_not_found);
			button.setEnabled(false);
		}
		// It reads Pause because playback has already started. It is set after the catch, so even
		// a disabled button shows this label.
		button.setText(R.string.pause);
		button.setOnClickListener(v -> {
			if (player.isPlaying())
				player.pause();
			else
				player.start();
			// The label is taken from the player's state after the toggle, not from the branch
			// taken.
			button.setText(player.isPlaying() ? R.string.pause : R.string.play);
		});
		// When the file ends, the label returns to Play, so the next click starts playback again.
		player.setOnCompletionListener(p -> button.setText(R.string.play));
	}

	public RelativeLayout getMediaPlayerRL() {
		return rl;
	}

	/** The dialog's height for this view: its own (wrap content). */
	public int getPreferredDialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void stop() {
		// After release the player cannot be used again, so this is the last call on this view.
		player.release();
	}
}
