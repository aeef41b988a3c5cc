package com.quanetix.android;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.quanetix.android.record.Record;
import com.quanetix.android.resource.ResourceBundle;
import com.quanetix.android.sync.Statistics;

import java.io.File;

/** Plays the video file of a bundle link (url extra) of a record (record extra). */
public class VideoActivity extends UBActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String url = getIntent().getStringExtra(IntentExtraField.url.name());
		File file = url == null ? null : ResourceBundle.fileOf(this, url);
		if (file == null) {
			TextView tv = new TextView(this);
			tv.setText(R.string.media_not_found);
			setContentView(tv);
			return;
		}
		setTitle(file.getName());
		VideoView video = new VideoView(this);
		setContentView(video);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(video);
		video.setMediaController(controller);
		video.setVideoPath(file.getPath());
		video.start();
		Record rec = getIntent().getParcelableExtra(IntentExtraField.record.name());
		if (rec != null)
			new Statistics().incrementMediaStat(this, rec.getCatCode(), rec.getCategory(this).getVersion(), rec.id,
					Statistics.MediaType.video.name(), file.getName().replaceFirst("\\.[^.]*$", ""));
	}
}
