package com.quanetix.android.sync;

import android.content.SyncResult;
import android.os.Messenger;

/** Shell until [SYNC] fills it. */
public class SyncStatus {
	public boolean getCancelRequested() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeClient() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeClient(SyncService.SyncResult arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void setCancelRequested() {
		throw new UnsupportedOperationException("gap");
	}

	public void setClient(Messenger arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void setCustomerKey(String arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void setNumPhases(int arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void setProg(int arg0, int arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public void setText(String arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
