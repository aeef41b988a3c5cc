package com.quanetix.android.savables;

import androidx.fragment.app.Fragment;
import com.quanetix.android.notes.NoteFilter;

/** Shell until [SAVED] fills it. */
public class NotesOnlyFilterFragment extends androidx.fragment.app.Fragment {
	public static NotesOnlyFilterFragment newInstance(NoteFilter arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
