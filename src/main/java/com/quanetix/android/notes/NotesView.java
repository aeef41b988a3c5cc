package com.quanetix.android.notes;

import android.os.Handler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.sync.SyncNotes;

/**
 * The editor of a new note on a record: the code given, or the activity's notes_record extra when
 * -1. Save stores a non-empty note in NotesDB, then sends this view to doneHandler (and finishes
 * the activity if asked). The text starts as the activity's notes_text extra.
 */
public class NotesView extends LinearLayout {
	public NotesView(NotesActivity activity, Handler doneHandler, Note note, int code, boolean finishWhenDone) {
		super(activity);
		setOrientation(VERTICAL);
		inflate(activity, R.layout.notes_view, this);
		int recCode = code != -1 ? code
				: new RecordUrl(String.valueOf(activity.getIntent().getStringExtra(UBActivity.IntentExtraField.notes_record.name()))).getCode();
		Record record = Record.createRecord(activity, String.valueOf(recCode), null, null, 0);
		((TextView) findViewById(R.id.notes_title)).setText(record.getTitle(activity));
		EditText text = findViewById(R.id.notes_text);
		text.setText(activity.getIntent().getStringExtra(UBActivity.IntentExtraField.notes_text.name()));
		findViewById(R.id.notes_save).setOnClickListener(v -> {
			String words = text.getText().toString().trim();
			if (!words.isEmpty()) {
				note.set(record, activity, words);
				new NotesDB(activity).addNote(note, false);
				SyncNotes.getSyncNotes(activity).sync(false, null);
			}
			doneHandler.obtainMessage(0, this).sendToTarget();
			if (finishWhenDone)
				activity.finish();
		});
	}
}
