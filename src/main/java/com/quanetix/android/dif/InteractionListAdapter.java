package com.quanetix.android.dif;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Shell until [DIF] fills it. */
public class InteractionListAdapter extends BaseAdapter {
	public enum Sort {
		SIGNIFICANCE, NAME
	}

	public interface InteractionsChangedListener {
		void onInteractionsChanged(int numInteractions, int drugDupes);
	}


	public InteractionListAdapter(Context context, Handler drugListHandler) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshThreaded(Sort sort, Handler doneHandler) {
		throw new UnsupportedOperationException("gap");
	}

	public void refreshWithSingleThreaded(Drug single, Sort sort, Handler interactionsHandler, Handler effectsTemplateHandler) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("gap");
	}
}
