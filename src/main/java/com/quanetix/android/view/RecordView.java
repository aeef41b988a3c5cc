package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.quanetix.android.record.Record;

/** Shell until [INDEX] fills it. */
public class RecordView extends LinearLayout {
	public enum BundleKey {
		ASSISTS_FOR_REC_JSON, AUDIO_MEDIA_URL, BUY_ACTION, CROSSLINKS_ARRAY, FAVORITE_ADDED, FAVORITE_REMOVED, GLIMPSE_LINK, IMAGE_LINK_INFO, INTERNAL_WEB_LINK, MAILTO, MEDLINE_LINK, OPEN_INDEX, PHONE, PROCESSING_DATA, SEARCH_LINK, SECTIONS_ARRAY, VIDEO_MEDIA_URL, WEB_LINK
	}

	public RecordView(Context context, ViewGroup parent, Handler navigationHandler, Handler h2, Handler h3, Handler h4,
			Handler h5, Handler h6, Handler h7, Handler h8, Handler h9, Handler h10) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void goBack() {
		throw new UnsupportedOperationException("gap");
	}

	public Record getRecord() {
		throw new UnsupportedOperationException("gap");
	}

	public int getRecordCode() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getShowingFind() {
		throw new UnsupportedOperationException("gap");
	}

	public WebView getWV() {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshActionBar() {
		throw new UnsupportedOperationException("gap");
	}

	public void registerWebViewForContextMenu(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public void setInitialLoadAnchorStrings(String linkSearch, String linkAnchor) {
		throw new UnsupportedOperationException("gap");
	}

	public void setRecord(Record record) {
		throw new UnsupportedOperationException("gap");
	}

	public void setSection(String anchor) {
		throw new UnsupportedOperationException("gap");
	}

	public void showFindDialog() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateNotes() {
		throw new UnsupportedOperationException("gap");
	}
}
