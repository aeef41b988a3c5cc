/*
 * Supplies the notes list of SavedListFragment from NotesDB for the current NoteFilter. The search
 * box is hidden, and setFilterType reloads the list after the filter changes.
 */
package com.quanetix.android.savables;

import android.content.Context;
import android.view.View;

import com.quanetix.android.R;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDB;

import java.util.List;

/** The user's notes, newest first, of the chosen NoteFilter. */
public class NotesOnlyFragment extends SavedListFragment {
	private NoteFilter filter = NoteFilter.all;

	public static NotesOnlyFragment newInstance() {
		return new NotesOnlyFragment();
	}

	@Override
	protected void setUp(View root) {
		root.findViewById(R.id.saved_list_search).setVisibility(View.GONE);
		showFilter();
	}

	@Override
	protected List<? extends SavedItem> load(Context context) {
		return new NotesDB(context).getNotes(filter);
	}

	public void setFilterType(NoteFilter filter) {
		// Null means all, which keeps filter non-null for ordinal() in showFilter and for
		// getNotes.
		this.filter = filter == null ? NoteFilter.all : filter;
		showFilter();
		update(false);
	}

	private void showFilter() {
		setFilterLabel(getResources().getStringArray(R.array.note_filters)[filter.ordinal()]);
	}
}
