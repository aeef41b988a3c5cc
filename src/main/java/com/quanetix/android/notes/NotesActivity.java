/*
 * Shows either a list of notes for one code or an editor for a new note, chosen in onCreate from
 * intent extras. The list view gets an adapter that can post to refreshNotesListView, which
 * re-lays out the list's columns. A static factory builds a Handler that other screens use to
 * confirm deleting a note, then remove it, refresh a FavsAndHistoryView and sync. Every call to
 * finish, including the up button's, sets result code 7 and hides the soft keyboard.
 */
package com.quanetix.android.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.sync.SyncNotes;
import com.quanetix.android.view.FavsAndHistoryView;

public class NotesActivity extends UBActivity {
	
	public static final int NOTES_LIST_REQUEST_CODE = 7;
	
	private boolean notesList=false;
	private boolean notesEdit=false;
	private NotesListView nlv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
		// Outside tab mode the screen is locked to portrait; in tab mode orientation is left
		// unchanged.
		if(!getTabMode())			
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Bundle b=getIntent().getExtras();
		if(b!=null){
			// Only whether these extras are present matters, not their values.
			if(b.get(UBActivity.IntentExtraField.notes_list.name())!=null)
				notesList=true;
			if(b.get(UBActivity.IntentExtraField.notes_edit.name())!=null)
				notesEdit=true;
		}
		
		// check which view to display
		if(notesList){
			// Reached only when b is non-null, since notesList is set only inside that check;
			// notes_record must be a String holding an integer, or the cast or parseInt throws. If
			// both flags are set the list wins; if neither, no content view is set.
			int code=Integer.parseInt((String)b.get(UBActivity.IntentExtraField.notes_record.name()));
			NotesDB ndb=new NotesDB(this);
			NotesListAdapter adp=new NotesListAdapter(this,ndb.getNotesListByCode(code),refreshNotesListView);
			nlv=new NotesListView(this,this,adp);
			this.setContentView(nlv);
		} else if (notesEdit) {
			NotesView nv=new NotesView(this,new Handler(),new Note(),-1,true);
			this.setContentView(nv);
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		UBAndroid app = (UBAndroid) getApplication();
		app.logFirebaseAnalyticsEvent(UBAndroid.AnalyticsView.notes_view, null, "displayed", this.getClass().getSimpleName(), "");
	}
	
	/**
	 * Creates a Handler that asks the user to confirm removing the Note passed as the message object.
	 */
	public static Handler getNotesPopupDialogHandler(final Activity activity, final FavsAndHistoryView favsAndHistoryView, final Handler notesDialogCallbackHandler) {
		return (new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// msg.obj is expected to be a Note; a null object shows no dialog.
				final Note note = (Note)msg.obj;
				if(note != null) { 
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getString(R.string.remove_note_msg_1) +  note.getTitle() + activity.getString(R.string.remove_note_msg_2_default));
					// Yes => remove note from db and refresh the notes list
					builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if(note != null) {
								// Remove the note and tell the FavsAndHistoryView instance
								// that data may have changed, so it needs to refresh the notes list 
								(new NotesDB(activity)).removeNote(note);														// 1) remove note from db
								favsAndHistoryView.refreshNotes();							// 2) refresh list
								SyncNotes.getSyncNotes(activity).sync(false, null);	// 3) send the removal
							}
						}
					});
					// No => dismiss the prompt
					builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					// Display the prompt
					AlertDialog dlg = builder.create();
					dlg.show();
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		}));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	
	@Override
	public void finish(){
		// The result code is the constant 7 on every exit, whatever the caller's request code.
		setResult(NOTES_LIST_REQUEST_CODE);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		
		// The keyboard is hidden through the decor view's window token before the activity
		// finishes.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
		
		super.finish();		
	}
	
	private void setupActionBar() {
		getSupportActionBar().setIcon(R.drawable.notes_category_icon);
		getSupportActionBar().setTitle(R.string.notes_category_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Built when the activity is constructed, before onCreate; nlv is assigned only on the
	 * notes_list path, so this handler expects messages only from the adapter created there.
	 */
	Handler refreshNotesListView=new Handler (new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			nlv.setColumns();
			
			return true;
		}
	});

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation goes through finish, so the result code and keyboard hiding apply
				// here too.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
