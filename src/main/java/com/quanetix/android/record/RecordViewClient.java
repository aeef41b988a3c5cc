package com.quanetix.android.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.view.RecordView;

/** Follows record links (viewdb://catcode?id=code[&page=n][#anchor]) inside the RecordView. */
public class RecordViewClient extends WebViewClient {
	private final RecordView recordView;

	public RecordViewClient(RecordView recordView) {
		this.recordView = recordView;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith(RecordUrl.SCHEME + ":"))
			return false;
		RecordUrl link = new RecordUrl(url);
		Record cur = recordView.getRecord();
		if (cur != null && cur.id == link.getCode()) {
			String anchor = link.getAnchor() != null ? link.getAnchor() : link.getPage() > 0 ? "page" + link.getPage() : null;
			if (anchor != null)
				recordView.setSection(anchor);
		} else {
			recordView.setRecord(new IndexRecord(link, null));
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		recordView.onPageLoaded();
	}

	/** Opens the record of the URL in RecordActivity. */
	public static void handleSearchDBClick(String url, Context context) {
		Intent intent = new Intent(context, RecordActivity.class);
		intent.putExtra(UBActivity.IntentExtraField.record.name(), new IndexRecord(new RecordUrl(url), null));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
