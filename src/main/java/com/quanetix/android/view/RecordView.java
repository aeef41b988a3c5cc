/*
 * Each record goes through show: the notes are put in the html, SELECTION_SCRIPT is appended, and
 * the page loads; then history, the favorite mark, the title and the buttons are updated, and the
 * record is posted to the navigation handler. setRecord pushes the current record onto back and
 * clears forward, while goBack and goForward only move records between the two stacks. Anchor and
 * search requests are held until onPageLoaded. The selection menu goes to the hosting activity
 * through SelectionCallback, and the page script's results arrive as alerts parsed by
 * onSelectionAction. Any handler may be null; send then drops its messages.
 */
package com.quanetix.android.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SavedItemTabletActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.notes.Note;
import com.quanetix.android.notes.NotesActivity;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.HistoryDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.IndexRecordSection;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.resource.AssistRes;
import com.quanetix.android.resource.ResourceDB;
import com.quanetix.android.sync.SyncFavorites;
import com.quanetix.android.utility.PropsLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a record's html in a WebView, with a find bar over it and back/forward through the records
 * shown here. It adds itself to the parent and hooks the parent's record buttons (index, home,
 * sections, crosslinks, tools, notes, card, favorite). After each record it shows, it sends the
 * record (obj) to the navigation handler. The selection actions of the page arrive as JS alerts.
 */
public class RecordView extends LinearLayout {
	/**
	 * The names are used as Bundle keys in messages to the handlers; RecPopupViews reads
	 * AUDIO_MEDIA_URL, VIDEO_MEDIA_URL and PROCESSING_DATA.
	 */
	public enum BundleKey {
		ASSISTS_FOR_REC_JSON, AUDIO_MEDIA_URL, BUY_ACTION, CROSSLINKS_ARRAY, FAVORITE_ADDED, FAVORITE_REMOVED, GLIMPSE_LINK, IMAGE_LINK_INFO, INTERNAL_WEB_LINK, MAILTO, MEDLINE_LINK, OPEN_INDEX, PHONE, PROCESSING_DATA, SEARCH_LINK, SECTIONS_ARRAY, VIDEO_MEDIA_URL, WEB_LINK
	}

	/** The script functions the selection actions call. */
	private static final String SELECTION_SCRIPT = "<script>function getTextForCopying(){return window.getSelection().toString();}"
			+ "function getHTMLOfSelection(max){var s=window.getSelection();if(!s.rangeCount)return '';"
			+ "var d=document.createElement('div');d.appendChild(s.getRangeAt(0).cloneContents());"
			+ "var w=d.textContent.trim().split(/\\s+/);return w.length>max?w.slice(0,max).join(' '):d.innerHTML;}</script>";
	/**
	 * SelectionCallback takes these menu item ids itself; every other item goes to the WebView's
	 * own callback.
	 */
	private static final List<Integer> SELECTION_ACTIONS = Arrays.asList(R.id.action_copy, R.id.action_glimpse, R.id.action_note,
			R.id.action_fts, R.id.action_medlsearch);

	private final Handler navigationHandler;
	private final Handler dataLoadedHandler;
	private final Handler updateActionBarHandler;
	private final Handler newRecordSectionsHandler;
	private final Handler fulltextSearchHandler;
	private final Handler glimpseHandler;
	private final Handler medlSearchHandler;
	private final Handler notesHandler;
	private final Handler sectionHandler;
	private final Handler graspHandler;
	private View graspButton;
	private View sectionsButton;
	private View assistButton;
	private View crosslinksButton;
	private final WebView webView;
	private final EditText findText;
	/**
	 * The stacks never hold the record now shown, and their last element is the one next to come
	 * back.
	 */
	private final ArrayList<Record> back = new ArrayList<>();
	private final ArrayList<Record> forward = new ArrayList<>();
	private Record record;
	private boolean showingFind;
	/**
	 * The initial* values are set for the next show only; show moves them into pending*, and
	 * onPageLoaded uses those once the page exists.
	 */
	private String initialSearch;
	private String initialAnchor;
	private String pendingSearch;
	private String pendingAnchor;
	/**
	 * The last text searched, so that pressing search again with the same text steps to the next
	 * match.
	 */
	private String lastFind;
	private View favoriteButton;

	public RecordView(Context context, ViewGroup parent, Handler navigationHandler, Handler dataLoadedHandler,
			Handler updateActionBarHandler, Handler notesHandler, Handler sectionHandler, Handler newRecordSectionsHandler,
			Handler fulltextSearchHandler, Handler glimpseHandler, Handler medlSearchHandler, Handler graspHandler) {
		super(context);
		this.navigationHandler = navigationHandler;
		this.dataLoadedHandler = dataLoadedHandler;
		this.updateActionBarHandler = updateActionBarHandler;
		this.newRecordSectionsHandler = newRecordSectionsHandler;
		this.fulltextSearchHandler = fulltextSearchHandler;
		this.glimpseHandler = glimpseHandler;
		this.medlSearchHandler = medlSearchHandler;
		this.notesHandler = notesHandler;
		this.sectionHandler = sectionHandler;
		this.graspHandler = graspHandler;
		setOrientation(VERTICAL);
		findText = new EditText(context);
		findText.setSingleLine();
		findText.setHint(R.string.find_in_page);
		findText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		findText.setVisibility(GONE);
		// Returning true consumes the IME search action, so the keyboard takes no action of its
		// own.
		findText.setOnEditorActionListener((v, actionId, event) -> {
			find(findText.getText().toString());
			return true;
		});
		addView(findText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Every selection mode started by the WebView is wrapped, so the record actions can be
		// taken before the WebView sees them.
		webView = new WebView(context) {
			@Override
			public ActionMode startActionMode(ActionMode.Callback callback, int type) {
				return super.startActionMode(new SelectionCallback(callback), type);
			}
		};
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RecordViewClient(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Confirming the alert releases the page's script; returning true means no alert
				// dialog is shown.
				result.confirm();
				onSelectionAction(message);
				return true;
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Attached last, so the view is built when the parent adds it and the buttons are hooked.
		attach(parent);
	}

	/** Adds this view to the parent and hooks the parent's record buttons. */
	protected void attach(ViewGroup parent) {
		// In a RelativeLayout the view is placed between the toolbar and the record-button row,
		// which must both be in that layout.
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
			lp.addRule(RelativeLayout.ABOVE, R.id.rec_buttons_ll);
			parent.addView(this, lp);
		} else if (parent != null) {
			parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The buttons are looked up in the parent; any that are missing stay null, and showIf and
		// onClick skip them.
		if (parent != null) {
			onClick(parent, R.id.index_b, v -> openIndex());
			onClick(parent, R.id.home_b, v -> UBActivity.goHome((Activity) getContext()));
			onClick(parent, R.id.favorite_b, v -> toggleFavorite());
			onClick(parent, R.id.notes_b, v -> openNotes());
			favoriteButton = parent.findViewById(R.id.favorite_b);
			// data() returns null when the record has no sections, so send drops the click because
			// obj is null too.
			sectionsButton = onClick(parent, R.id.sections_b, v -> send(dataLoadedHandler, data(BundleKey.SECTIONS_ARRAY), null));
			crosslinksButton = onClick(parent, R.id.crosslinks_b, v -> send(dataLoadedHandler, data(BundleKey.CROSSLINKS_ARRAY), null));
			assistButton = onClick(parent, R.id.assist_b, v -> loadAssists());
			graspButton = onClick(parent, R.id.grasp_b, v -> send(graspHandler, null, record));
		}
	}

	/**
	 * Opens the waiting tools dialog (PROCESSING_DATA, arg1 = 1), then fetches the record's assist
	 * data on a worker and hands it to dataLoadedHandler: ASSISTS_FOR_REC_JSON, obj = the AST
	 * resource's URL extra, arg1 = the creator id as a number (0 when it is not one), arg2 = the record.
	 */
	private void loadAssists() {
		AssistRes assist = new AssistRes(getContext(), 0);
		// Nothing happens without a record or an assist resource, so no waiting dialog is left
		// open.
		if (record == null || !assist.hasAssistRes())
			return;
		Bundle waiting = new Bundle();
		waiting.putBoolean(BundleKey.PROCESSING_DATA.name(), true);
		// The waiting message is sent before the worker starts, so the dialog is up before the
		// data arrives.
		Message msg = Message.obtain(navigationHandler, 0, 1, 0);
		msg.setData(waiting);
		msg.sendToTarget();
		Context app = getContext().getApplicationContext();
		// The code is captured on the UI thread, so the reply carries the record asked for even if
		// another one is shown meanwhile.
		int code = record.id;
		String creator = PropsLoader.getCreatorId(app);
		// At most 9 digits always fit in an int: "12345" gives 12345, while "ab12" or a 10-digit
		// id gives 0.
		int creatorNum = creator.matches("\\d{1,9}") ? Integer.parseInt(creator) : 0;
		// The web fetch runs on its own thread; the message is handled on the handler's thread.
		new Thread(() -> {
			Bundle data = new Bundle();
			data.putString(BundleKey.ASSISTS_FOR_REC_JSON.name(), AssistRes.getJSONFromWebUnthreaded(app, code));
			Message loaded = Message.obtain(dataLoadedHandler, 0, creatorNum, code, assist.getAssistBaseUrlExtra());
			loaded.setData(data);
			loaded.sendToTarget();
		}).start();
	}

	/**
	 * Returns the button, or null when the parent has none, so callers can keep it for showIf.
	 */
	private static View onClick(ViewGroup parent, int id, View.OnClickListener listener) {
		View button = parent.findViewById(id);
		if (button != null)
			button.setOnClickListener(listener);
		return button;
	}

	/** The record's sections (SECTIONS_ARRAY) or crosslinks (CROSSLINKS_ARRAY) for dataLoadedHandler, or null when it has none. */
	private Bundle data(BundleKey key) {
		// Only an IndexRecord has sections and crosslinks, so any other record gives null.
		if (!(record instanceof IndexRecord))
			return null;
		IndexRecord ir = (IndexRecord) record;
		Bundle data = new Bundle();
		if (key == BundleKey.SECTIONS_ARRAY) {
			IndexRecordSection sections = ir.getSections(getContext());
			data.putParcelable(key.name(), sections);
			// The bundle is returned only when there is at least one section.
			return sections != null && sections.getNumSections() > 0 ? data : null;
		}
		ArrayList<Parcelable> links = ir.getCrosslinks(getContext());
		data.putParcelableArrayList(key.name(), links);
		return links.isEmpty() ? null : data;
	}

	private static void showIf(View button, boolean show) {
		if (button != null)
			button.setVisibility(show ? VISIBLE : GONE);
	}

	private static void send(Handler handler, Bundle data, Object obj) {
		// Nothing is sent when the handler is missing or there is neither data nor an object to
		// carry.
		if (handler == null || (data == null && obj == null))
			return;
		Message msg = Message.obtain(handler, 0, obj);
		if (data != null)
			msg.setData(data);
		msg.sendToTarget();
	}

	/** Sends a link's message (see RecordViewClient.linkMessage) to the navigation handler. */
	public void navigate(Message msg) {
		// Messages are built without a target, as in openIndex; the target set here decides where
		// they go.
		msg.setTarget(navigationHandler);
		msg.sendToTarget();
	}

	/** Asks for the index of the record's category: OPEN_INDEX, arg1 = category code, arg2 = index node. */
	private void openIndex() {
		Bundle data = new Bundle();
		data.putBoolean(BundleKey.OPEN_INDEX.name(), true);
		// With no record, arg1 is -1. arg2 is always -1.
		Message msg = Message.obtain(null, 0, record == null ? -1 : record.getCatCode(), -1);
		msg.setData(data);
		navigate(msg);
	}

	/** A selection action from the page: ubcopy:, ubnote:, ubglimpse: (JSON strings), fts:, medlsearch: (plain). */
	private void onSelectionAction(String message) {
		// With no colon, colon is -1, so the prefix is "" and the value is the whole message; it
		// matches no case and is ignored.
		int colon = message.indexOf(':');
		String value = message.substring(colon + 1);
		switch (message.substring(0, colon + 1)) {
			case "ubcopy:":
				ClipboardManager clipboard = getContext().getSystemService(ClipboardManager.class);
				// The clip label is the record's title, or empty when there is none.
				clipboard.setPrimaryClip(ClipData.newPlainText(record == null ? "" : record.getTitle(getContext()), json(value)));
				Toast.makeText(getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
				break;
			case "ubnote:":
				// Opens note editing for this record with the selection's text, stripped of html,
				// as the starting text.
				if (record != null)
					((Activity) getContext()).startActivityForResult(new Intent(getContext(), NotesActivity.class)
							.putExtra(UBActivity.IntentExtraField.notes_edit.name(), "true")
							.putExtra(UBActivity.IntentExtraField.notes_record.name(), record.getUrl())
							.putExtra(UBActivity.IntentExtraField.notes_text.name(), text(json(value))), NotesActivity.NOTES_LIST_REQUEST_CODE);
				break;
			case "fts:":
				send(fulltextSearchHandler, null, value);
				break;
			case "medlsearch:":
				send(medlSearchHandler, null, value);
				break;
			case "ubglimpse:":
				send(glimpseHandler, null, text(json(value)));
				break;
		}
	}

	private static String json(String value) {
		try {
			return new JSONArray("[" + value + "]").getString(0);
		} catch (JSONException e) {
			return value;
		}
	}

	private static String text(String html) {
		// Tags are dropped and the text trimmed, e.g. "<b> dose </b>" gives "dose".
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
	}

	/** The WebView's selection mode, whose record actions (menu rec_view_action) go to the activity. */
	private class SelectionCallback extends ActionMode.Callback2 {
		/**
		 * The WebView's own callback, which handles everything except the record actions.
		 */
		private final ActionMode.Callback inner;

		SelectionCallback(ActionMode.Callback inner) {
			this.inner = inner;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return inner.onCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return inner.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// A record action is consumed even when the context is none of the three activities,
			// so the WebView never handles it.
			if (SELECTION_ACTIONS.contains(item.getItemId())) {
				if (getContext() instanceof RecordActivity)
					((RecordActivity) getContext()).onContextualMenuItemClicked(item);
				else if (getContext() instanceof IndexAndRecActivity)
					((IndexAndRecActivity) getContext()).onContextualMenuItemClicked(item);
				else if (getContext() instanceof SavedItemTabletActivity)
					((SavedItemTabletActivity) getContext()).onContextualMenuItemClicked(item);
				return true;
			}
			return inner.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			inner.onDestroyActionMode(mode);
		}

		@Override
		public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
			// The content rect comes from the inner callback when it can give one, so the floating
			// toolbar is placed where the WebView would put it.
			if (inner instanceof ActionMode.Callback2)
				((ActionMode.Callback2) inner).onGetContentRect(mode, view, outRect);
			else
				super.onGetContentRect(mode, view, outRect);
		}
	}

	/** Adds the record to the favorites (FAVORITE_ADDED with its title) or removes it (FAVORITE_REMOVED). */
	private void toggleFavorite() {
		if (record == null)
			return;
		FavoritesDB favs = FavoritesDB.getInstance(getContext());
		Bundle data = new Bundle();
		String title = record.getTitle(getContext());
		// Favorites are matched by record id, so the same id counts as one favorite.
		if (favs.containsRecordCode(record.id)) {
			favs.removeRecord(record.id);
			data.putString(BundleKey.FAVORITE_REMOVED.name(), title);
		} else {
			favs.addSavable(record, true);
			data.putString(BundleKey.FAVORITE_ADDED.name(), title);
		}
		// The button is updated before the sync and the message, so it shows the new state at
		// once.
		markFavorite();
		// Asks SyncFavorites to sync after every add or remove.
		SyncFavorites.getSyncFavorites(getContext()).sync(false, null);
		// arg1 is the record's category code and arg2 is -1; the bundle says which way the toggle
		// went.
		Message msg = Message.obtain(navigationHandler, 0, record.getCatCode(), -1);
		msg.setData(data);
		msg.sendToTarget();
	}

	protected void markFavorite() {
		// The selected state mirrors whether the record's id is in the favorites.
		if (favoriteButton != null && record != null)
			favoriteButton.setSelected(FavoritesDB.getInstance(getContext()).containsRecordCode(record.id));
	}

	/** Opens the record's notes; coming back marks them again. */
	private void openNotes() {
		if (record == null)
			return;
		Intent intent = new Intent(getContext(), NotesActivity.class);
		intent.putExtra(UBActivity.IntentExtraField.notes_list.name(), "true");
		// The record is passed as its id in text form, unlike the note edit in onSelectionAction,
		// which passes its URL.
		intent.putExtra(UBActivity.IntentExtraField.notes_record.name(), String.valueOf(record.id));
		((Activity) getContext()).startActivityForResult(intent, NotesActivity.NOTES_LIST_REQUEST_CODE);
	}

	/** The html with a mark (anchor note-<id>) for each of the record's notes at its top. */
	private String withNotes(String html) {
		StringBuilder marks = new StringBuilder();
		// Each note becomes one div with its anchor, a pencil mark and its detail html-escaped.
		for (Note note : new NotesDB(getContext()).getNotesListByCode(record.id))
			marks.append("<div class=\"ubnote\"><a name=\"note-").append(note.getDBID()).append("\"></a>&#9998; ")
					.append(TextUtils.htmlEncode(note.getDetail())).append("</div>");
		// The marks go right after the 6 characters of "<body>", e.g. "<html><body>x" is cut at
		// 12. Without that tag they are put in front of the html.
		int body = html.indexOf("<body>");
		return body < 0 ? marks + html : html.substring(0, body + 6) + marks + html.substring(body + 6);
	}

	/** The text to find and the anchor to go to when the next record loads. */
	public void setInitialLoadAnchorStrings(String linkSearch, String linkAnchor) {
		initialSearch = linkSearch;
		initialAnchor = linkAnchor;
	}

	/** Shows the record; the one shown before is kept for back. */
	public void setRecord(Record rec) {
		// A null record is ignored. A record with no html shows a toast and leaves the record and
		// both stacks unchanged.
		if (rec == null)
			return;
		String html = rec.getHtml(getContext());
		if (html == null) {
			Toast.makeText(getContext(), R.string.record_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		// The record shown before goes onto back, and forward is cleared because a new path starts
		// here.
		if (record != null)
			back.add(record);
		forward.clear();
		show(rec, html);
	}

	/**
	 * Used by back, forward and updateNotes, which reread the html and leave the stacks to the
	 * caller.
	 */
	private void show(Record rec) {
		show(rec, rec.getHtml(getContext()));
	}

	private void show(Record rec, String html) {
		record = rec;
		// The link's anchor comes first, then the record's own anchor, then "page" plus the
		// section number when it is above 0, e.g. section 3 gives "page3".
		pendingAnchor = initialAnchor != null ? initialAnchor : rec.getAnchor();
		if (pendingAnchor == null && rec instanceof IndexRecord && ((IndexRecord) rec).getSectionNum() > 0)
			pendingAnchor = "page" + ((IndexRecord) rec).getSectionNum();
		pendingSearch = initialSearch;
		// The link values are used for one load only.
		initialAnchor = initialSearch = null;
		// With the app's private data dir as the base URL, relative paths in the html resolve
		// there. A null html loads an empty page that still has the note marks and the script.
		webView.loadDataWithBaseURL("file://" + UBActivity.getAppPrivateDataDir(getContext()), withNotes(html == null ? "" : html) + SELECTION_SCRIPT,
				"text/html", "utf-8", null);
		// Every show adds to history, including back, forward and a notes refresh.
		HistoryDB.getInstance(getContext()).addRecord(rec);
		markFavorite();
		sendTitle();
		showButtons();
		// after layout, so that the screen can measure the record buttons
		post(() -> {
			// The record is sent with an empty bundle, so the navigation handler always gets both.
			send(navigationHandler, new Bundle(), rec);
			if (rec instanceof IndexRecord)
				send(newRecordSectionsHandler, null, rec);
		});
	}

	/** Shows the record buttons that apply to the record shown. */
	protected void showButtons() {
		// data() is called again here, so the sections and crosslinks are read on every show.
		showIf(sectionsButton, data(BundleKey.SECTIONS_ARRAY) != null);
		// Buttons whose handler is missing are hidden even when the record has the data.
		showIf(crosslinksButton, dataLoadedHandler != null && data(BundleKey.CROSSLINKS_ARRAY) != null);
		showIf(assistButton, dataLoadedHandler != null && new AssistRes(getContext(), 0).hasAssistRes());
		// Grasp needs an IndexRecord and the grasp handler, besides the property and the FCD
		// resource.
		showIf(graspButton, graspHandler != null && record instanceof IndexRecord && hasGrasp());
	}

	/** The account has the flash-card feature and its FCD resource. */
	private boolean hasGrasp() {
		return !PropsLoader.getProperties(getContext()).getProperty(PropsLoader.Property.grasp_version).isEmpty()
				&& ResourceDB.getResourceDB(getContext()).getResourceByType(getContext(), "FCD") != null;
	}

	/** The page has loaded: go to the anchor and find the text asked for. */
	public void onPageLoaded() {
		// Going to the anchor also tells sectionHandler through showSection.
		if (pendingAnchor != null)
			showSection(pendingAnchor);
		if (pendingSearch != null)
			webView.findAllAsync(pendingSearch);
		// Both are cleared, so a later load of the same page neither scrolls nor searches again.
		pendingAnchor = pendingSearch = null;
	}

	private void sendTitle() {
		if (updateActionBarHandler != null && record != null)
			Message.obtain(updateActionBarHandler, 0, record.getTitle(getContext())).sendToTarget();
	}

	public boolean canGoBack() {
		return !back.isEmpty();
	}

	public void goBack() {
		if (canGoBack()) {
			// The current record goes onto forward and the top of back is shown; show is used
			// instead of setRecord so that forward is kept.
			forward.add(record);
			show(back.remove(back.size() - 1));
		}
	}

	public boolean canGoForward() {
		return !forward.isEmpty();
	}

	public void goForward() {
		if (canGoForward()) {
			// The mirror image of goBack: the current record goes onto back and the top of forward
			// is shown.
			back.add(record);
			show(forward.remove(forward.size() - 1));
		}
	}

	public Record getRecord() {
		return record;
	}

	public int getRecordCode() {
		// -1 when no record has been shown yet.
		return record == null ? -1 : record.id;
	}

	public WebView getWV() {
		return webView;
	}

	/** Goes to the anchor (e.g. "page3") in the record. */
	public void setSection(String anchor) {
		// The anchor is kept on the record, and show reads it back, so returning to this record
		// opens at this section.
		if (record != null)
			record.setAnchor(anchor);
		scrollTo(anchor);
	}

	/** Goes to the anchor and tells sectionHandler the section now in view. */
	public void showSection(String anchor) {
		setSection(anchor);
		send(sectionHandler, null, anchor);
	}

	private void scrollTo(String anchor) {
		// Every character other than a word character or a hyphen is removed, so the anchor stays
		// inside the quoted script string, e.g. "page 3'" gives "page3".
		String a = anchor.replaceAll("[^\\w-]", "");
		// The element is looked up by its name attribute first (the note and page anchors use
		// one), then by id; with no match nothing scrolls.
		webView.evaluateJavascript("var e=document.getElementsByName('" + a + "')[0]||document.getElementById('" + a
				+ "');if(e)e.scrollIntoView();", null);
	}

	public boolean getShowingFind() {
		return showingFind;
	}

	public void showFindDialog() {
		// The options menu is rebuilt so that it can reflect find mode.
		showingFind = true;
		findText.setVisibility(VISIBLE);
		findText.requestFocus();
		((Activity) getContext()).invalidateOptionsMenu();
	}

	private void find(String text) {
		// The same text steps forward to the next match; new text starts a new search of the whole
		// page.
		if (text.equals(lastFind))
			webView.findNext(true);
		else
			webView.findAllAsync(text);
		lastFind = text;
	}

	/** Leaves the find bar and shows the record's title again. */
	public void refreshActionBar() {
		// Closing the find bar clears its text, its highlights and lastFind, so the next search
		// starts fresh.
		if (showingFind) {
			showingFind = false;
			findText.setText("");
			lastFind = null;
			findText.setVisibility(GONE);
			webView.clearMatches();
			((Activity) getContext()).invalidateOptionsMenu();
		}
		// The title is sent whether or not the find bar was open.
		sendTitle();
	}

	public void registerWebViewForContextMenu(Context context) {
		// Nothing is registered when the context is not an Activity.
		if (context instanceof Activity)
			((Activity) context).registerForContextMenu(webView);
	}

	/** Shows the record again with its note marks. */
	public void updateNotes() {
		// show reloads the page with the current note marks but leaves back and forward as they
		// are. notesHandler is then told which record changed.
		if (record != null) {
			show(record);
			send(notesHandler, null, record);
		}
	}
}
