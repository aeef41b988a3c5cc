package com.quanetix.android.glimpse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.Index;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.index.IndexManager;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.view.RecordView;

import java.util.ArrayList;

/**
 * Glimpse: looks a selected text up in the indexes of the content categories; a record whose index
 * name is the text is shown in a glimpse view, whose button opens it (GLIMPSE_LINK to navigationHandler).
 */
public class GlimpseSearcher {
	private final Context context;
	private final Handler navigationHandler;
	private volatile Thread worker;
	private String searchText;
	private IndexRecord record;

	public GlimpseSearcher(Context context, String unused, Handler navigationHandler) {
		this.context = context;
		this.navigationHandler = navigationHandler;
	}

	/** Whether there are categories to search. */
	public boolean isOK() {
		return !CategoriesDB.getCategoriesDB(context).getCategories(context).isEmpty();
	}

	public String getSearchText() {
		return searchText;
	}

	public void setIR(IndexRecord record) {
		this.record = record;
	}

	/** Searches on a worker thread and sends the record found (or null) as obj to resultHandler. */
	public void searchThreaded(Handler resultHandler, String text) {
		searchText = text;
		worker = new Thread(() -> {
			IndexRecord found = search(text);
			if (worker == Thread.currentThread())
				Message.obtain(resultHandler, 0, found).sendToTarget();
		});
		worker.start();
	}

	private IndexRecord search(String text) {
		String q = text == null ? "" : text.trim();
		if (q.isEmpty())
			return null;
		for (ContentCategory cat : CategoriesDB.getCategoriesDB(context).getCategories(context)) {
			Index index = IndexManager.getSearchableIndex(context, cat.getName(), cat.getCatCode(), 0, null);
			ArrayList<ArrayList<IndexEntry>> found = new ArrayList<>();
			if (index != null && index.findEntries(context, found, q, 20, false) > 0) {
				for (IndexEntry e : found.get(0))
					if (!e.isSubindex() && e.getName().equalsIgnoreCase(q))
						return new IndexRecord(new RecordUrl(e.getUrl()), cat);
			}
		}
		return null;
	}

	/** The found record in a web view under a button with its title that opens it. */
	public LinearLayout loadGlimpseWebView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		Button open = new Button(context);
		open.setText(record.getTitle(context));
		open.setOnClickListener(v -> {
			Bundle data = new Bundle();
			data.putBoolean(RecordView.BundleKey.GLIMPSE_LINK.name(), true);
			Message msg = Message.obtain(navigationHandler, 0, record);
			msg.setData(data);
			msg.sendToTarget();
		});
		WebView webView = new WebView(context);
		String html = record.getHtml(context);
		webView.loadDataWithBaseURL("file://" + UBActivity.getAppPrivateDataDir(context), html == null ? "" : html, "text/html", "utf-8", null);
		ll.addView(open);
		ll.addView(webView);
		return ll;
	}

	/** Drops the result of a search still running. */
	public void unregister() {
		worker = null;
	}
}
