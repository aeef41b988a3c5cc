package com.quanetix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetix.android.resource.ResourceBundle;

import java.io.File;

/** Shows an image of a resource bundle; image_link_info = {path in the ZIP, resource id, file name}. */
public class ImageActivity extends UBActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String[] info = getIntent().getStringArrayExtra(IntentExtraField.image_link_info.name());
		StringBuilder error = new StringBuilder();
		Bitmap bitmap = null;
		try {
			File file = ResourceBundle.getResourceBundle(this, Integer.parseInt(info[1])).createImage(this, info[0], info[1], info[2], error)
					.getImageFile();
			setTitle(info[2]);
			if (error.length() == 0)
				bitmap = BitmapFactory.decodeFile(file.getPath());
		} catch (RuntimeException e) {
			error.append(e);
		}
		if (bitmap != null) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(bitmap);
			setContentView(image);
		} else {
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.media_not_found) + " " + error);
			setContentView(tv);
		}
	}
}
