package com.quanetix.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.quanetix.android.record.Record;

/** Shows an exam record (type 2): its title in the bar and its html. */
public class ExamActivity extends UBActivity {
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Record record = getIntent().getParcelableExtra(IntentExtraField.record.name());
		if (record != null) {
			setTitle(record.getTitle(this));
			String html = record.getHtml(this);
			webView.loadDataWithBaseURL("file://" + getAppPrivateDataDir(this), html == null ? "" : html, "text/html", "utf-8", null);
		}
	}
}
