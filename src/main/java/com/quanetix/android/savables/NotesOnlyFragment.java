package com.quanetix.android.savables;

import androidx.fragment.app.Fragment;
import com.quanetix.android.notes.NoteFilter;

/** Shell until [SAVED] fills it. */
public class NotesOnlyFragment extends androidx.fragment.app.Fragment implements Updatable {
	public static NotesOnlyFragment newInstance() {
		throw new UnsupportedOperationException("gap");
	}

	public void setFilterType(NoteFilter arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public void update(boolean arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
