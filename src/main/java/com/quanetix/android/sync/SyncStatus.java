package com.quanetix.android.sync;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * The state of a sync. In SyncService each change is sent to the registered client as an MSG_* message;
 * in the client, read() takes those messages in.
 */
public class SyncStatus {
	private static final String TEXT = "text";

	private Messenger client;
	private String customerKey;
	private volatile boolean cancelRequested;
	private String text = "";
	private int numPhases = 1;
	private int percent;
	private SyncService.SyncResult result;

	public void setClient(Messenger client) {
		this.client = client;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public void setCancelRequested() {
		cancelRequested = true;
	}

	public boolean getCancelRequested() {
		return cancelRequested;
	}

	public void setText(String text) {
		send(SyncService.MSG_SET_SYNC_TEXT, 0, 0, text);
	}

	public void setNumPhases(int numPhases) {
		send(SyncService.MSG_SET_NUM_PHASES, numPhases, 0, null);
	}

	/** Progress in the current phase: done of max. */
	public void setProg(int done, int max) {
		send(SyncService.MSG_SET_PROGRESS_IN_PHASE, done, max, null);
	}

	public void removeClient() {
		client = null;
	}

	/** Tells the client the sync has ended: MSG_FAIL with the result's ordinal, or MSG_UNREGISTER_CLIENT when there is none. */
	public void removeClient(SyncService.SyncResult result) {
		if (result == null)
			send(SyncService.MSG_UNREGISTER_CLIENT, -1, 0, null);
		else
			send(SyncService.MSG_FAIL, result.ordinal(), 0, null);
		client = null;
	}

	private synchronized void send(int what, int arg1, int arg2, String text) {
		if (client == null)
			return;
		Message msg = Message.obtain(null, what, arg1, arg2);
		if (text != null)
			msg.getData().putString(TEXT, text);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			Log.e(SyncService.TAG, "client gone: " + e);
			client = null;
		}
	}

	/** Client side: takes in a message of the service; true when the sync has ended. */
	public boolean read(Message msg) {
		switch (msg.what) {
		case SyncService.MSG_SET_SYNC_TEXT:
			text = msg.getData().getString(TEXT, "");
			return false;
		case SyncService.MSG_SET_NUM_PHASES:
			numPhases = Math.max(1, msg.arg1);
			return false;
		case SyncService.MSG_SET_PROGRESS_IN_PHASE:
			percent = msg.arg2 > 0 ? msg.arg1 * 100 / msg.arg2 / numPhases : 0;
			return false;
		case SyncService.MSG_FAIL:
			result = SyncService.SyncResult.values()[msg.arg1];
			return true;
		case SyncService.MSG_UNREGISTER_CLIENT:
			return true;
		default:
			return false;
		}
	}

	public String getText() {
		return text;
	}

	public int getPercent() {
		return percent;
	}

	/** The failure the service reported, or null. */
	public SyncService.SyncResult getResult() {
		return result;
	}
}
