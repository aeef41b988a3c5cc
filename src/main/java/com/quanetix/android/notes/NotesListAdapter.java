package com.quanetix.android.notes;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.ArrayList;

/** Shell until [SAVED] fills it. */
public class NotesListAdapter extends android.widget.BaseAdapter {
	public NotesListAdapter(Context context, ArrayList<Note> notes, Handler refreshHandler) {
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
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		throw new UnsupportedOperationException("gap");
	}
}
