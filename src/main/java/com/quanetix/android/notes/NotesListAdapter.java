package com.quanetix.android.notes;

import android.content.Context;
import android.os.Handler;

import com.quanetix.android.savables.SavedItemAdapter;

import java.util.List;

/** Rows of notes; a new list of notes is told to the refresh handler. */
public class NotesListAdapter extends SavedItemAdapter {
	private final Handler refreshHandler;

	public NotesListAdapter(Context context, List<Note> notes, Handler refreshHandler) {
		super(context, null);
		addAll(notes);
		this.refreshHandler = refreshHandler;
	}

	public void setNotes(List<Note> notes) {
		clear();
		addAll(notes);
		refreshHandler.sendEmptyMessage(0);
	}
}
