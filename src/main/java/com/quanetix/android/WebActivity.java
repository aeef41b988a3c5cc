package com.quanetix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quanetix.android.category.JournalCategory;
import com.quanetix.android.view.InAppWebView;

/**
 * Shows the url extra, under the app bar the extras ask for; done closes the screen. Opened for a
 * journal category (its add/remove page), it asks the index to update the journals when it closes.
 */
public class WebActivity extends UBActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		setContentView(new InAppWebView(this, in.getStringExtra(IntentExtraField.url.name()),
				in.getStringExtra(IntentExtraField.app_bar_title.name()), in.getBooleanExtra(IntentExtraField.use_app_bar.name(), false),
				in.getStringExtra(IntentExtraField.done_button_text.name()), in.getBooleanExtra(IntentExtraField.use_back_arrow.name(), false),
				in.getBooleanExtra(IntentExtraField.use_done_button.name(), false), new Handler(msg -> {
					finish();
					return true;
				})).getView());
		if (in.getParcelableExtra(IntentExtraField.category.name()) instanceof JournalCategory)
			setResult(RESULT_OK, new Intent().putExtra(IntentExtraField.update_journals_from_web.name(), true));
	}
}
