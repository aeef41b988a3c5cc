/*
 * Each test resets the state, loads the sample content and resources, and then drives real screens
 * through Robolectric. The helpers open a screen and drain the main looper, open a record of
 * category 12 in RecordActivity, fetch a view from the newest dialog, feed URLs to the record
 * WebView's client and feed prefixed JavaScript alerts to its chrome client. After each action,
 * idle() runs the posted handler messages, so the effects can be asserted synchronously. next()
 * and the result checks always refer to the screen opened last, because open() replaces activity.
 */
package com.quanetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.VideoView;

import com.quanetix.android.alerts.AppSkillsManager;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.record.RecordViewClient;
import com.quanetix.android.view.IndexView;
import com.quanetix.android.view.RecPopupViews;
import com.quanetix.android.view.RecordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

/** Record links, sections and crosslinks dialogs, media, the web screen and the selection actions. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	/**
	 * The application context; the databases and extracted bundle files live under it.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Activity activity;
	private RecordView view;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		TestContent.loadSample(ctx);
		TestContent.loadResources(ctx);
	}

	private static void idle() {
		// Robolectric's main looper stays paused, so messages posted by handlers run only when
		// this drains the queue.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open(Class<? extends Activity> type, Intent intent) {
		activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
	}

	private void record(int code) {
		// The record code goes into a RecordUrl as a string, and the category is always 12.
		open(RecordActivity.class, new Intent(ctx, RecordActivity.class).putExtra("record",
				new IndexRecord(new RecordUrl(String.valueOf(code)), CategoriesDB.getCategoriesDB(ctx).getCategory(ctx, 12))));
		view = TestContent.find(RecordView.class, activity.getWindow().getDecorView());
	}

	private static <T extends View> T inDialog(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null once the latest dialog is dismissed, which lets a test assert that a dialog
		// closed.
		return d.isShowing() ? TestContent.find(type, d.getWindow().getDecorView()) : null;
	}

	private static String text(ListView list, int i) {
		// Builds a fresh row view to read its label; this expects each row to be a TextView.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	private void link(String url) {
		// shouldOverrideUrlLoading must return true, meaning the app handled the link itself
		// instead of letting the WebView load it.
		assertTrue(shadowOf(view.getWV()).getWebViewClient().shouldOverrideUrlLoading(view.getWV(), url));
		idle();
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void alert(String message) {
		WebView wv = view.getWV();
		// The JsResult callback does nothing; the alert message carries a command such as ubcopy:,
		// ubnote:, fts: or ubglimpse:.
		shadowOf(wv).getWebChromeClient().onJsAlert(wv, null, message, new JsResult(r -> { }));
		idle();
	}

	@Test
	public void sectionsDialogListsByLevelJumpsAndMarks() {
		record(1202);
		activity.findViewById(R.id.sections_b).performClick();
		idle();
		ListView list = inDialog(ListView.class);
		// The dialog has 4 rows, with row 1 "Diagnosis" and row 2 "ECG findings" joined into one
		// string for a single comparison.
		assertEquals("4 Diagnosis ECG findings", list.getCount() + " " + text(list, 1) + " " + text(list, 2));
		// A deeper section is indented more, so its left padding is larger.
		assertTrue(list.getAdapter().getView(2, null, list).getPaddingLeft() > list.getAdapter().getView(1, null, list).getPaddingLeft());
		// Picking row 2 closes the dialog, sets the record's anchor to "page3" and makes the
		// WebView run JavaScript naming that anchor.
		list.performItemClick(null, 2, 2);
		idle();
		assertNull(inDialog(ListView.class));
		assertEquals("page3", view.getRecord().getAnchor());
		assertTrue(shadowOf(view.getWV()).getLastEvaluatedJavascript().contains("'page3'"));
		activity.findViewById(R.id.sections_b).performClick();
		idle();
		list = inDialog(ListView.class);
		// When the dialog is reopened, the current section is shown in bold.
		assertEquals(Typeface.BOLD, ((TextView) list.getAdapter().getView(2, null, list)).getTypeface().getStyle());
	}

	@Test
	public void crosslinksDialogOpensTheChosenRecord() {
		record(1202);
		activity.findViewById(R.id.crosslinks_b).performClick();
		idle();
		ListView list = inDialog(ListView.class);
		assertEquals("Heart Failure Amiodarone Cardiac Media and Links", text(list, 0) + " " + text(list, 1) + " " + text(list, 2));
		// Row 1 (Amiodarone) opens record 1401, marks the crosslinks skill complete and hides the
		// crosslinks button.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(1401, view.getRecordCode());
		assertTrue(AppSkillsManager.isSkillCompleted(ctx, "crosslinks"));
		assertEquals(View.GONE, activity.findViewById(R.id.crosslinks_b).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the launcher runs it
	public void linksOpenImagesFilesMediaWebMailIndexAndBuy() {
		record(1208);
		// The image is extracted to files/bundle_2/heart.png and shown in ImageActivity; the file
		// stays after the screen closes.
		link("bundle://2/heart.png");
		open(ImageActivity.class, next());
		ImageView image = TestContent.find(ImageView.class, activity.findViewById(android.R.id.content));
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertTrue(new File(ctx.getFilesDir(), "bundle_2/heart.png").exists());

		record(1208);
		link("bundle://2/chart.pdf");
		Intent pdf = next();
		// The PDF is handed out as a content URI under the app's file provider, with the type
		// application/pdf.
		assertEquals("application/pdf content://com.quanetix.android.provider" + ctx.getFilesDir() + "/bundle_2/chart.pdf",
				pdf.getType() + " " + pdf.getData());
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getFilesDir() + "/stats.db", null, SQLiteDatabase.OPEN_READONLY)) {
			// Opening the PDF adds a media_stats row for category 12, record 1208, the name
			// "chart" (the file name without its extension) and a count of 1.
			assertEquals("12 1208 chart 1", android.database.DatabaseUtils.stringForQuery(db,
					"SELECT catcode || ' ' || code || ' ' || name || ' ' || count FROM media_stats WHERE type = 'pdf'", null));
		}

		File wav = new File(ctx.getFilesDir(), "bundle_2/beat.wav");
		// Registers a 60-second length so ShadowMediaPlayer can prepare the file. The button reads
		// "Pause" because playback has started, and a click switches it to "Play".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		link("bundle://2/beat.wav");
		Button play = inDialog(Button.class);
		assertEquals("Pause", play.getText().toString());
		play.performClick();
		assertEquals("Play", play.getText().toString());
		// Dismissed so that later inDialog calls don't find the player dialog.
		ShadowDialog.getLatestDialog().dismiss();

		link("bundle://2/clip.mp4");
		open(VideoActivity.class, next());
		assertTrue(shadowOf(TestContent.find(VideoView.class, activity.getWindow().getDecorView())).getVideoPath().endsWith("bundle_2/clip.mp4"));

		// The record is reopened because open() replaced activity with VideoActivity.
		record(1208);
		link("https://example.org/guidelines");
		assertEquals("https://example.org/guidelines", next().getDataString());
		// The inapp: prefix is stripped and the page loads in a dialog's WebView, not in an
		// external app.
		link("inapp:https://example.org/calculator.html");
		assertEquals("https://example.org/calculator.html", shadowOf(inDialog(WebView.class)).getLastLoadedUrl());
		link("mailto:editors@example.org");
		Intent mail = next();
		assertEquals(Intent.ACTION_SENDTO + " mailto:editors@example.org", mail.getAction() + " " + mail.getDataString());
		// The node query becomes the index_node extra (2) of the IndexActivity intent.
		link("index://12?node=2");
		Intent index = next();
		assertEquals(".IndexActivity 2", index.getComponent().getShortClassName() + " " + index.getIntExtra("index_node", -1));
		// A buy link finishes the record screen with an iap_buy extra in its result.
		link("buy:atlas");
		assertTrue(activity.isFinishing() && shadowOf(activity).getResultIntent().hasExtra("iap_buy"));
	}

	@Test
	public void buyLinkOfARecordOpenedFromTheIndexEndsNotBought() {
		// Walks from home through the index to a record, so that the record's result goes back to
		// an IndexActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf((ListView) main.findViewById(R.id.lv)).performItemClick(2);
		open(IndexActivity.class, shadowOf(main).getNextStartedActivity());
		Activity index = activity;
		for (String name : new String[] {"Cardiology", "Atrial Fibrillation"}) {
			// After each tap and idle, getCurrentView returns the list of the next level: first
			// the Cardiology group, then the Atrial Fibrillation entry.
			ListView list = (ListView) TestContent.find(IndexView.class, index.getWindow().getDecorView()).getCurrentView();
			for (int i = 0; i < list.getCount(); i++)
				if (list.getItemAtPosition(i).toString().equals(name))
					list.performItemClick(null, i, i);
			idle();
		}
		Intent toRecord = next();
		open(RecordActivity.class, toRecord);
		view = TestContent.find(RecordView.class, activity.getWindow().getDecorView());
		activity.findViewById(R.id.crosslinks_b).performClick();
		idle();
		// Row 2 of the crosslinks dialog leads to record 1208, which has the buy link.
		inDialog(ListView.class).performItemClick(null, 2, 2);
		idle();
		assertEquals(1208, view.getRecordCode());
		link("buy:atlas");
		// Robolectric doesn't pass a finished activity's result back by itself, so the record's
		// result code and intent are delivered to the index by hand.
		shadowOf(index).receiveResult(toRecord, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		assertEquals(ctx.getString(R.string.purchase_not_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static String kind(String url) {
		// Returns null for a URL that linkMessage doesn't turn into a message.
		Message msg = RecordViewClient.linkMessage(url);
		if (msg == null)
			return null;
		Bundle data = msg.getData();
		// Only the first bundle key is read, so this helper works only for messages that carry a
		// single key.
		String key = data.keySet().iterator().next();
		Object value = data.get(key);
		// Formats the popup type, the key and the value: string arrays through Arrays.toString, a
		// Boolean as msg.arg1/msg.arg2, strings as they are, and anything else by its class name.
		return RecPopupViews.getPopupViewType(data) + " " + key + " " + (value instanceof String[] ? Arrays.toString((String[]) value)
				: value instanceof Boolean ? msg.arg1 + "/" + msg.arg2 : value instanceof String ? value : value.getClass().getSimpleName());
	}

	@Test
	public void linkKindRules() {
		// A bundle path splits into [path inside the bundle, bundle number, file name]. An
		// extension such as DXF also gives IMAGE_LINK_INFO.
		assertEquals("none IMAGE_LINK_INFO [img/heart.png, 2, heart.png]", kind("bundle://2/img/heart.png"));
		assertEquals("none IMAGE_LINK_INFO [plan.DXF, 3, plan.DXF]", kind("bundle://3/plan.DXF"));
		// The upper-case WAV extension still selects the audio player, and HTTP in capitals is
		// still a web link.
		assertEquals("audio_media_player AUDIO_MEDIA_URL bundle://2/beat.WAV", kind("bundle://2/beat.WAV"));
		assertEquals("video_media_player VIDEO_MEDIA_URL bundle://2/clip.mp4", kind("bundle://2/clip.mp4"));
		assertEquals("none WEB_LINK HTTP://example.org/a", kind("HTTP://example.org/a"));
		assertEquals("none INTERNAL_WEB_LINK https://example.org/a.pdf", kind("inapp:https://example.org/a.pdf"));
		assertEquals("none MAILTO mailto:a@example.org", kind("mailto:a@example.org"));
		assertEquals("none PHONE tel:+15550100", kind("tel:+15550100"));
		// The category goes to arg1 and the node to arg2; with no node query, arg2 is -1.
		assertEquals("none OPEN_INDEX 12/2", kind("index://12?node=2"));
		assertEquals("none OPEN_INDEX 14/-1", kind("index://14"));
		// %20 is decoded to a space.
		assertEquals("none MEDLINE_LINK Smith J. Heart J. 2020", kind("medline:Smith%20J.%20Heart J. 2020"));
		assertEquals("none BUY_ACTION InAppAction", kind("buy:atlas"));
		// file: and about: URLs give no message.
		assertNull(kind("file:///data/a.html"));
		assertNull(kind("about:blank"));
	}

	@Test
	public void webScreenShowsUrlUnderTheAppBarAndClosesOnDone() {
		// The extras turn on the toolbar and set its title, back arrow and done button text.
		open(WebActivity.class, new Intent(ctx, WebActivity.class).putExtra("url", "https://example.org/help").putExtra("use_app_bar", true)
				.putExtra("app_bar_title", "Help").putExtra("use_back_arrow", true).putExtra("use_done_button", true)
				.putExtra("done_button_text", "Close"));
		View root = activity.getWindow().getDecorView();
		assertEquals("https://example.org/help", shadowOf(TestContent.find(WebView.class, root)).getLastLoadedUrl());
		Toolbar bar = TestContent.find(Toolbar.class, root);
		MenuItem done = bar.getMenu().getItem(0);
		assertEquals("Help Close true", bar.getTitle() + " " + done.getTitle() + " " + (bar.getNavigationIcon() != null));
		// Selecting the done item, the first in the toolbar menu, finishes the screen.
		bar.getMenu().performIdentifierAction(done.getItemId(), 0);
		idle();
		assertTrue(activity.isFinishing());

		open(WebActivity.class, new Intent(ctx, WebActivity.class).putExtra("url", "https://example.org/help"));
		// Without use_app_bar, no Toolbar is added to the view tree.
		assertNull(TestContent.find(Toolbar.class, activity.getWindow().getDecorView()));
	}

	@Test
	public void selectionActionsCopyNoteSearchAndGlimpse() throws Exception {
		record(1202);
		// The page is loaded with a base URL, and the HTML includes the selection script that the
		// alerts below rely on.
		assertTrue(shadowOf(view.getWV()).getLastLoadDataWithBaseURL().data.contains("function getHTMLOfSelection(max)"));
		// The quoted text is stored on the clipboard without its quotes.
		alert("ubcopy:\"irregular rhythm\"");
		assertEquals("irregular rhythm", ctx.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		// The note text loses its HTML tags. The note_record extra names category 12 and record
		// 1202.
		alert("ubnote:\"<b>ECG</b> first\"");
		Intent note = next();
		assertEquals("ECG first viewdb://12?id=1202", note.getStringExtra("notes_text") + " " + note.getStringExtra("notes_record"));
		// fts: starts a search whose search_data is the rest of the message.
		alert("fts:rhythm control");
		assertEquals("rhythm control", next().getStringExtra("search_data"));

		// Starting a floating action mode makes the WebView load JavaScript that reports the
		// selection back with a ubglimpse: alert.
		ActionMode mode = view.getWV().startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode m, Menu menu) {
				return true;
			}

			public boolean onPrepareActionMode(ActionMode m, Menu menu) {
				return false;
			}

			public boolean onActionItemClicked(ActionMode m, MenuItem item) {
				return false;
			}

			public void onDestroyActionMode(ActionMode m) {
			}
		}, ActionMode.TYPE_FLOATING);
		assertTrue(shadowOf(view.getWV()).getLastLoadedUrl().contains("'ubglimpse:'"));
		alert("ubglimpse:\"Metoprolol\"");
		// The glimpse menu item appears asynchronously, so this polls up to 200 times, sleeping 10
		// ms and idling each time (about 2 s at most).
		for (int i = 0; i < 200 && mode.getMenu().findItem(R.id.action_glimpse) == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(mode.getMenu().findItem(R.id.action_glimpse).isVisible());
		mode.getMenu().performIdentifierAction(R.id.action_glimpse, 0);
		idle();
		// The dialog's button carries the matched term; tapping it opens record 1402.
		Button open = inDialog(Button.class);
		assertEquals("Metoprolol", open.getText().toString());
		open.performClick();
		idle();
		assertEquals(1402, view.getRecordCode());
	}
}
