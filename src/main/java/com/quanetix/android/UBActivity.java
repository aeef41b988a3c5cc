package com.quanetix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanetix.android.alerts.UBAlert;
import com.quanetix.android.billing.InAppAction;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.medline.Citation;
import com.quanetix.android.medline.MedlineActivity;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.sync.SyncServiceConnection;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.utility.PropsLoader;
import com.quanetix.android.view.InAppWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Base of the app's activities: tablet mode, the pull-to-refresh wrapper around the content, the
 * sync call, going home, and the app-wide helpers (data directory, device, dialogs, notifications).
 */
public class UBActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "ub-activity";
	public static final String NOTIF_CHANNEL = "sync";

	public enum IntentExtraField {
		app_bar_title, cat_code, category, deck_id, dif_category, done_button_text, exam_link, favorites_or_history_or_notes, go_home,
		go_index, goto_search, iap_buy, image_link_info, index_node, index_path, link_anchor, link_search, notes_edit, notes_list,
		notes_record, notes_text, record, reset_index, search_data, sync_notification, update_journals_from_web, url, use_app_bar, use_back_arrow,
		use_done_button
	}

	/** The menu items UBActivity adds; a menu item's id is its ordinal. */
	public enum MenuType {
		update_content, find_on_page
	}

	/** The dialogs onCreateDialog builds; a dialog's id is its ordinal. */
	public enum DialogType {
		no_connection
	}

	private static boolean tabMode;
	private static Context appContext;

	protected SwipeRefreshLayout swipeLayout;
	public boolean comingBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		tabMode = getResources().getBoolean(R.bool.is_tablet);
	}

	/** Puts the content inside the pull-to-refresh layout. */
	@Override
	public void setContentView(View view) {
		swipeLayout = new SwipeRefreshLayout(this);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(swipeLayout);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/** Adds the items of MenuType; an item's id is its ordinal. */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(0, MenuType.update_content.ordinal(), 100, R.string.settings_title_update_content);
		return super.onCreateOptionsMenu(menu);
	}

	/** Update content syncs; up closes a screen that has no onOptionsItemSelected of its own (the others do there what Up does). */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == MenuType.update_content.ordinal()) {
			callOpenSync();
			return true;
		}
		if (item.getItemId() == android.R.id.home && !handlesMenu()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean handlesMenu() {
		try {
			return getClass().getMethod("onOptionsItemSelected", android.view.MenuItem.class).getDeclaringClass() != UBActivity.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** A purchase handed back by a screen above (a record's buy: link) starts here, whichever screen gets it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.hasExtra(IntentExtraField.iap_buy.name()))
			((InAppAction) data.getParcelableExtra(IntentExtraField.iap_buy.name())).buy(this);
	}

	/** Builds the screen again; activities that can do so override it. */
	public void init() {
	}

	/** A pull on the content: update the content. */
	@Override
	public void onRefresh() {
		callOpenSync(true, new Handler(msg -> {
			onRefreshed();
			return true;
		}));
	}

	/** The refresh is over: the spinner stops. */
	public void onRefreshed() {
		if (swipeLayout != null)
			swipeLayout.setRefreshing(false);
	}

	public void callOpenSync() {
		callOpenSync(false, null);
	}

	/**
	 * Starts the content update in SyncService. Without a connection the no-connection dialog shows
	 * and postCheckHandler is told at once.
	 */
	public void callOpenSync(boolean pullToRefresh, Handler postCheckHandler) {
		if (getConnectionType(this) == -1) {
			getNoConnectionDialog(this).show();
			if (postCheckHandler != null)
				postCheckHandler.sendEmptyMessage(0);
			return;
		}
		SyncServiceConnection.startSync(this, pullToRefresh, postCheckHandler);
	}

	public void continueHome(Activity activity) {
		goHome(activity);
	}

	/** Back to the home screen, closing the screens above it. */
	public static void goHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(IntentExtraField.go_home.name(), true);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Closes a record screen, asking the index below it for the category's index (node indexNode). */
	public static void goBackToIndex(Context context, int catCode, int indexNode, boolean resetIndex) {
		if (!(context instanceof Activity))
			return;
		Activity activity = (Activity) context;
		Intent data = new Intent();
		data.putExtra(IntentExtraField.go_index.name(), "true");
		data.putExtra(IntentExtraField.cat_code.name(), catCode);
		data.putExtra(IntentExtraField.index_node.name(), indexNode);
		data.putExtra(IntentExtraField.reset_index.name(), resetIndex);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	private static void launch(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no app for " + intent + ": " + e);
		}
	}

	public static void emailLaunch(String address, FragmentActivity activity) {
		String to = address.startsWith("mailto:") ? address : "mailto:" + address;
		launch(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(to)));
	}

	public static void phoneLaunch(String number, FragmentActivity activity) {
		String tel = number.startsWith("tel:") ? number : "tel:" + number;
		launch(activity, new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
	}

	/** The directory of the app's databases and files, ending with "/". */
	public static String getAppPrivateDataDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	/** The type of the active network (ConnectivityManager.TYPE_*), or -1 without a connection. */
	public static int getConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/** This install's id: made once and kept in the settings. */
	public static String getDeviceID(Context context) {
		PropsLoader props = PropsLoader.getProperties(context);
		String id = props.getProperty(PropsLoader.Property.device_id);
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			props.setProperty(PropsLoader.Property.device_id, id);
			props.save(context);
		}
		return id;
	}

	public static String getPlatform(Context context) {
		return "android";
	}

	public static String getPartnerId(Context context) {
		return PropsLoader.getProperties(context).getProperty(PropsLoader.Property.partner_id);
	}

	public static String getMainServletName() {
		return "cogniq";
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private static boolean isOn(Context context, PropsLoader.Property flag, String def) {
		return Boolean.parseBoolean(PropsLoader.getProperties(context).getProperty(flag, def));
	}

	public static boolean getEnableReOrdering(Context context) {
		return isOn(context, PropsLoader.Property.enable_reordering, "true");
	}

	public static boolean getHasDeleteAcct(Context context) {
		return isOn(context, PropsLoader.Property.has_delete_account, "false");
	}

	public static boolean getUseYourAccount(Context context) {
		return isOn(context, PropsLoader.Property.use_your_account, "true");
	}

	public static boolean hasNotesResource(Context context) {
		return isOn(context, PropsLoader.Property.notes, "true");
	}

	/** Whether any category can be searched in full text. */
	public static boolean hasFulltextSearch() {
		return appContext != null && !CategoriesDB.getCategoriesDB(appContext).getFTSCategories(appContext).isEmpty();
	}

	public static boolean isCentralsApp(Activity activity) {
		return "centrals".equalsIgnoreCase(PropsLoader.getCreatorId(activity));
	}

	public static Dialog getNoConnectionDialog(Context context) {
		return new AlertDialog.Builder(context).setMessage(R.string.no_connection).setPositiveButton(android.R.string.ok, null).create();
	}

	public static boolean getTabMode() {
		return tabMode;
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Asks the message; the option button sends to optionHandler, cancel to cancelHandler. */
	public static void showMessageDialogCancelAndOption(Context context, String message, String option, String cancel,
			Handler optionHandler, Handler cancelHandler) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(option, (d, w) -> {
					if (optionHandler != null)
						optionHandler.sendEmptyMessage(0);
				})
				.setNegativeButton(cancel != null ? cancel : context.getString(R.string.no), (d, w) -> {
					if (cancelHandler != null)
						cancelHandler.sendEmptyMessage(0);
				}).show();
	}

	/** Shows a web page in a dialog. */
	public static void showWebDialog(Context context, String url, String title, boolean useAppBar, String doneText,
			boolean useBackArrow, boolean useDoneButton, Handler doneHandler) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(new InAppWebView(context, url, title, useAppBar, doneText, useBackArrow, useDoneButton,
				doneHandler).getView());
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void openGraspActivity(Context context, GraspCategory category, String deckId, boolean newTask) {
		Intent intent = new Intent(context, GraspStudyActivity.class);
		intent.putExtra(IntentExtraField.category.name(), category);
		if (deckId != null)
			intent.putExtra(IntentExtraField.deck_id.name(), deckId);
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openMedlineActivity(Context context, MedlineCategory category, MedlineDBSavable savable) {
		openMedlineActivity(context, category, savable, false, false, null, null, null);
	}

	public static void openMedlineActivity(Context context, MedlineCategory category, Citation citation) {
		openMedlineActivity(context, category, (MedlineDBSavable) citation);
	}

	/** Opens the literature screen with the citation, or the search's results (from its feed when given), or just the search form. */
	public static void openMedlineActivity(Context context, MedlineCategory category, MedlineDBSavable savable, boolean a, boolean b,
			String c, String d, String searchFeedUrl) {
		Intent intent = new Intent(context, MedlineActivity.class);
		intent.putExtra(MedlineActivity.CAT, category);
		if (savable != null)
			intent.putExtra(savable instanceof Citation ? MedlineActivity.CITATION : MedlineActivity.SEARCH, savable);
		if (searchFeedUrl != null)
			intent.putExtra(MedlineActivity.FEED, searchFeedUrl);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void ensureChannel(Context context) {
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		if (nm.getNotificationChannel(NOTIF_CHANNEL) == null)
			nm.createNotificationChannel(new NotificationChannel(NOTIF_CHANNEL, context.getString(R.string.update), NotificationManager.IMPORTANCE_LOW));
	}

	/** A notification that opens the home screen with the extra set; ongoing while a sync runs. */
	public static Notification createNotif(Context context, int icon, String title, String text, String extra, boolean ongoing) {
		ensureChannel(context);
		Intent intent = new Intent(context, MainActivity.class);
		if (extra != null)
			intent.putExtra(extra, true);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(context, NOTIF_CHANNEL).setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setOngoing(ongoing).setAutoCancel(!ongoing).build();
	}

	public static void sendNotif(Context context, int id, int icon, String title, String text, String extra, boolean autoCancel) {
		Notification n = createNotif(context, icon, title, text, extra, false);
		if (!autoCancel)
			n.flags &= ~Notification.FLAG_AUTO_CANCEL;
		context.getSystemService(NotificationManager.class).notify(id, n);
	}

	/**
	 * Whether the group's alert settings hold an alert of a type group the user can hide; unless onlyAny, adds one
	 * alert per type group to alerts.
	 */
	public static boolean getAlertsForAlertSettingsMenu(Context context, ArrayList<UBUserSetting> settings, ArrayList<UBAlert> alerts,
			Object b, Object c, Object d, boolean onlyAny) {
		ArrayList<Integer> groups = new ArrayList<>();
		for (UBUserSetting s : settings) {
			try {
				JSONObject json = new JSONObject(s.getValue());
				UBAlert alert = s.createAlertFromValueJSON(Integer.parseInt(s.getName()), json.optInt("type", 0), json.optInt("catcode", -1), json);
				int group = alert == null ? -1 : alert.getAlertTypeDescription(context, null, false);
				if (group != -1 && !groups.contains(group)) {
					if (onlyAny)
						return true;
					groups.add(group);
					alerts.add(alert);
				}
			} catch (JSONException | NumberFormatException e) {
				Log.e(TAG, "bad alert setting " + s.getName() + ": " + e);
			}
		}
		return !groups.isEmpty();
	}
}
