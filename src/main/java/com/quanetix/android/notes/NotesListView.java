package com.quanetix.android.notes;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.view.FavsAndHistoryView;

/**
 * The notes of the record in the activity's notes_record extra. A long click asks and removes the
 * note; "New note" puts the editor in place of the list until it is saved.
 */
public class NotesListView extends FavsAndHistoryView {
	private final NotesListAdapter adapter;
	private final ListView list;
	private final TextView empty;
	private final Button add;
	private final int code;

	public NotesListView(NotesActivity context, NotesActivity activity, NotesListAdapter adapter) {
		super(context);
		this.adapter = adapter;
		code = Integer.parseInt(activity.getIntent().getStringExtra(UBActivity.IntentExtraField.notes_record.name()));
		list = new ListView(context);
		list.setId(R.id.saved_list);
		list.setAdapter(adapter);
		Handler remove = NotesActivity.getNotesPopupDialogHandler(activity, this, null);
		list.setOnItemLongClickListener((p, v, position, id) -> {
			remove.obtainMessage(0, adapter.getItem(position)).sendToTarget();
			return true;
		});
		empty = new TextView(context);
		empty.setText(R.string.no_notes);
		add = new Button(context);
		add.setText(R.string.new_note);
		add.setOnClickListener(v -> edit(activity));
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(empty);
		addView(add);
		setColumns();
	}

	/** Shows the "no notes" line when the list is empty. */
	public void setColumns() {
		empty.setVisibility(adapter.isEmpty() ? VISIBLE : GONE);
	}

	@Override
	public void refreshNotes() {
		adapter.setNotes(new NotesDB(getContext()).getNotesListByCode(code));
	}

	private void edit(NotesActivity activity) {
		list.setVisibility(GONE);
		empty.setVisibility(GONE);
		add.setVisibility(GONE);
		addView(new NotesView(activity, new Handler(msg -> {
			removeView((View) msg.obj);
			list.setVisibility(VISIBLE);
			add.setVisibility(VISIBLE);
			refreshNotes();
			return true;
		}), new Note(), code, false));
	}
}
