/*
 * Runs one content update against SyncService over Messenger IPC. startSync makes a connection,
 * shows the dialog unless it came from a pull to refresh, and binds. Once bound,
 * onServiceConnected sends MSG_REGISTER_CLIENT with the account settings and a reply Messenger.
 * Each reply goes through SyncStatus.read, which keeps the text, percent and result for the
 * dialog, and the reply that ends the sync leads to end(), which unbinds and reports. Messages
 * reach the service only while the service Messenger is set, from connection until disconnect or
 * end.
 */
package com.quanetix.android.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.utility.PropsLoader;

/**
 * One content update: binds SyncService, registers with the settings of the signed-in account, shows the
 * progress (a dialog unless it came from a pull to refresh) and, when it ends, refreshes the calling screen
 * and sends postCheckHandler a message whose obj is the failure (SyncService.SyncResult) or null.
 */
public class SyncServiceConnection implements ServiceConnection {
	/**
	 * Keys of the registration Bundle, used by name().
	 */
	public enum BundleValues {
		BASE_URL, CREATOR_ID, CUSTOMER_KEY, DATA_DIR, PARTNER_ID, PROFILE_STRING, TABLET_MODE
	}

	private final Activity activity;
	private final Handler postCheckHandler;
	private final SyncStatus status = new SyncStatus();
	/**
	 * Built on the main looper so onReply runs on the UI thread, where the dialog and the screen
	 * may be touched.
	 */
	private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
	private Messenger service;
	private ProgressDialog dialog;

	private SyncServiceConnection(Activity activity, Handler postCheckHandler) {
		this.activity = activity;
		this.postCheckHandler = postCheckHandler;
	}

	/** Binds SyncService and starts the content update; postCheckHandler hears when it ends. */
	public static void startSync(Activity activity, boolean pullToRefresh, Handler postCheckHandler) {
		SyncServiceConnection connection = new SyncServiceConnection(activity, postCheckHandler);
		// With pullToRefresh, dialog stays null, and onReply and end check for that.
		if (!pullToRefresh)
			connection.showDialog();
		activity.bindService(new Intent(activity, SyncService.class), connection, Context.BIND_AUTO_CREATE);
	}

	private void showDialog() {
		dialog = new ProgressDialog(activity);
		dialog.setTitle(R.string.update);
		dialog.setMessage(activity.getString(R.string.initializing));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		// Cancel only sends MSG_REQUEST_CANCEL; end runs only from a reply of the service.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				(d, which) -> send(Message.obtain(null, SyncService.MSG_REQUEST_CANCEL)));
		dialog.show();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
		PropsLoader props = PropsLoader.getProperties(activity);
		Bundle b = new Bundle();
		String profile = props.getProfile();
		// An empty profile is sent as null, not as "".
		b.putString(BundleValues.PROFILE_STRING.name(), profile.isEmpty() ? null : profile);
		b.putString(BundleValues.CUSTOMER_KEY.name(), props.getCustomerKey());
		b.putString(BundleValues.DATA_DIR.name(), UBActivity.getAppPrivateDataDir(activity));
		b.putString(BundleValues.CREATOR_ID.name(), PropsLoader.getCreatorId(activity));
		b.putString(BundleValues.PARTNER_ID.name(), UBActivity.getPartnerId(activity));
		b.putBoolean(BundleValues.TABLET_MODE.name(), UBActivity.getTabMode());
		b.putString(BundleValues.BASE_URL.name(), props.getBaseUrl(activity));
		Message msg = Message.obtain(null, SyncService.MSG_REGISTER_CLIENT);
		// The service answers to this Messenger, so its messages reach onReply.
		msg.replyTo = replies;
		msg.setData(b);
		send(msg);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only nulls service: later sends are dropped, and end runs only from onReply.
		service = null;
	}

	private void send(Message msg) {
		try {
			if (service != null)
				service.send(msg);
		} catch (RemoteException e) {
			Log.e(SyncService.TAG, "service gone: " + e);
		}
	}

	private boolean onReply(Message msg) {
		// True for MSG_FAIL or MSG_UNREGISTER_CLIENT, the two ends of a sync.
		boolean ended = status.read(msg);
		if (dialog != null) {
			dialog.setMessage(status.getText());
			dialog.setProgress(status.getPercent());
		}
		if (ended)
			end();
		return true;
	}

	private void end() {
		activity.unbindService(this);
		service = null;
		if (dialog != null)
			dialog.dismiss();
		SyncService.SyncResult result = status.getResult();
		UBActivity screen = activity instanceof UBActivity ? (UBActivity) activity : null;
		// Success re-inits the screen and a failure shows a toast instead; onRefreshed runs in
		// both cases.
		if (result == null) {
			if (screen != null)
				screen.init();
		} else {
			Toast.makeText(activity, R.string.update_incomplete, Toast.LENGTH_LONG).show();
		}
		if (screen != null)
			screen.onRefreshed();
		if (postCheckHandler != null)
			postCheckHandler.obtainMessage(0, result).sendToTarget();
	}
}
