package com.quanetix.android.record;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.medline.MedlSearchFrag;
import com.quanetix.android.resource.ResourceBundle;
import com.quanetix.android.view.RecordView;
import com.quanetix.android.view.RecordView.BundleKey;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Follows record links (viewdb://catcode?id=code[&page=n][#anchor]) inside the RecordView and
 * reports the other kinds of link (see linkMessage) to the record view's navigation handler.
 */
public class RecordViewClient extends WebViewClient {
	private static final List<String> AUDIO = Arrays.asList("wav", "mp3", "m4a", "ogg");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm");

	private final RecordView recordView;

	public RecordViewClient(RecordView recordView) {
		this.recordView = recordView;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith(RecordUrl.SCHEME + ":")) {
			Message msg = linkMessage(url);
			if (msg != null)
				recordView.navigate(msg);
			return msg != null;
		}
		RecordUrl link = new RecordUrl(url);
		Record cur = recordView.getRecord();
		if (cur != null && cur.id == link.getCode()) {
			String anchor = link.getAnchor() != null ? link.getAnchor() : link.getPage() > 0 ? "page" + link.getPage() : null;
			if (anchor != null)
				recordView.showSection(anchor);
		} else {
			recordView.setRecord(new IndexRecord(link, null));
		}
		return true;
	}

	/**
	 * The navigation message (data with BundleKey keys, arg1/arg2) for a link, or null for a link
	 * the WebView loads itself. Forms: bundle://resid/file (audio, video, else image, PDF or CAD),
	 * http(s)://..., inapp:URL (in-app web page or PDF), mailto:, tel:, index://catcode?node=n,
	 * medline:citation, buy:productid.
	 */
	public static Message linkMessage(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
		String rest = url.substring(url.indexOf(':') + 1);
		Bundle data = new Bundle();
		Message msg = Message.obtain();
		switch (scheme) {
			case ResourceBundle.SCHEME:
				String entry = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
				String name = entry.substring(entry.lastIndexOf('/') + 1);
				String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
				if (AUDIO.contains(ext))
					data.putString(BundleKey.AUDIO_MEDIA_URL.name(), url);
				else if (VIDEO.contains(ext))
					data.putString(BundleKey.VIDEO_MEDIA_URL.name(), url);
				else
					data.putStringArray(BundleKey.IMAGE_LINK_INFO.name(), new String[] {entry, uri.getHost(), name});
				break;
			case "http":
			case "https":
				data.putString(BundleKey.WEB_LINK.name(), url);
				break;
			case "inapp":
				data.putString(BundleKey.INTERNAL_WEB_LINK.name(), rest);
				break;
			case "mailto":
				data.putString(BundleKey.MAILTO.name(), url);
				break;
			case "tel":
				data.putString(BundleKey.PHONE.name(), url);
				break;
			case "index":
				data.putBoolean(BundleKey.OPEN_INDEX.name(), true);
				msg.arg1 = toInt(uri.getHost());
				msg.arg2 = toInt(uri.getQueryParameter("node"));
				break;
			case "medline":
				data.putString(BundleKey.MEDLINE_LINK.name(), Uri.decode(rest));
				break;
			case "buy":
				data.putParcelable(BundleKey.BUY_ACTION.name(), new InAppAction(rest, rest));
				break;
			default:
				msg.recycle();
				return null;
		}
		msg.setData(data);
		return msg;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		recordView.onPageLoaded();
	}

	/** Opens the literature screen searching the text of the crosslink that leads to the URL (a literature record). */
	public static void handleSearchDBClick(String url, Context context) {
		RecordUrl link = new RecordUrl(url);
		MedlSearchFrag.openMedlActivityWithSearchStr(context, IndexRecord.getCrosslinkTitle(context, link.getCatCode(), link.getCode()));
	}
}
