/*
 * Shows the note_filters labels as a single-choice list, with the row of the NoteFilter given to
 * newInstance checked. A tap passes NoteFilter.values()[position] with a null tag to the activity,
 * which must implement SavedItemFragmentListener.
 */
package com.quanetix.android.savables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.quanetix.android.R;
import com.quanetix.android.notes.NoteFilter;

/** The notes filter panel: the NoteFilter chosen goes to the activity's handleFilterSelection. */
public class NotesOnlyFilterFragment extends Fragment {
	public static NotesOnlyFilterFragment newInstance(NoteFilter filter) {
		NotesOnlyFilterFragment f = new NotesOnlyFilterFragment();
		Bundle args = new Bundle();
		// Null becomes NoteFilter.all, so onCreateView can always call ordinal() on the stored
		// value.
		args.putSerializable("filter", filter == null ? NoteFilter.all : filter);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayAdapter<String> choices = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.note_filters));
		// Row position and NoteFilter ordinal are used as the same number both ways, so
		// note_filters must list its labels in NoteFilter order.
		return SavedListFragment.choices(getActivity(), choices, ((NoteFilter) getArguments().getSerializable("filter")).ordinal(),
				(p, v, position, id) -> ((SavedItemFragmentListener) getActivity()).handleFilterSelection(NoteFilter.values()[position], null));
	}
}
