/*
 * Builds a vertical layout with an optional Toolbar over a JavaScript-enabled WebView that loads
 * the given URL; callers place getView() themselves. The back arrow and the done button share one
 * done action, which messages doneHandler when one is given.
 */
package com.quanetix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toolbar;

/**
 * A web page under an optional app bar: the title, a back arrow (back in the page's history, else
 * done) and a done button. Done sends an empty message to doneHandler.
 */
public class InAppWebView {
	private final LinearLayout view;

	public InAppWebView(Context context, String url, String title, boolean useAppBar, String doneText, boolean useBackArrow,
			boolean useDoneButton, Handler doneHandler) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links loading in this view rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		if (useAppBar) {
			Toolbar bar = new Toolbar(context);
			bar.setTitle(title);
			Runnable done = () -> {
				if (doneHandler != null)
					doneHandler.sendEmptyMessage(0);
			};
			if (useBackArrow) {
				// The back arrow is the theme's homeAsUpIndicator; the TypedArray is recycled
				// after use.
				TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
				bar.setNavigationIcon(a.getDrawable(0));
				a.recycle();
				bar.setNavigationOnClickListener(v -> {
					// Back walks the page history first and closes only from the first page.
					if (webView.canGoBack())
						webView.goBack();
					else
						done.run();
				});
			}
			if (useDoneButton) {
				bar.getMenu().add(doneText).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				bar.setOnMenuItemClickListener(item -> {
					done.run();
					return true;
				});
			}
			view.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Height 0 with weight 1 lets the page fill the space under the bar.
		view.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		webView.loadUrl(url);
	}

	public View getView() {
		return view;
	}
}
