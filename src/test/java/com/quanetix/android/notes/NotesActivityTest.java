package com.quanetix.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.TestContent;
import com.quanetix.android.UBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestContent.reset();
		ctx = RuntimeEnvironment.getApplication();
		TestContent.loadSample(ctx);
	}

	private NotesActivity start(UBActivity.IntentExtraField mode) {
		Intent i = new Intent(ctx, NotesActivity.class).putExtra(mode.name(), "true")
				.putExtra(UBActivity.IntentExtraField.notes_record.name(), "1202");
		return Robolectric.buildActivity(NotesActivity.class, i).setup().get();
	}

	private static void write(View editor, String text) {
		((EditText) editor.findViewById(R.id.notes_text)).setText(text);
		editor.findViewById(R.id.notes_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordNotesListAddsWithEditorAndRemovesAfterAsking() {
		NotesActivity a = start(UBActivity.IntentExtraField.notes_list);
		ListView list = a.findViewById(R.id.saved_list);
		assertEquals(0, list.getAdapter().getCount());

		NotesListView nlv = (NotesListView) list.getParent();
		nlv.getChildAt(2).performClick();
		assertEquals("Atrial Fibrillation", ((TextView) a.findViewById(R.id.notes_title)).getText().toString());
		write(nlv.getChildAt(3), "rate control");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("rate control", ((Note) list.getAdapter().getItem(0)).getDetail());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, nlv.getChildAt(1).getVisibility());
	}

	@Test
	public void editorSavesNewNoteAndFinishes() {
		NotesActivity a = start(UBActivity.IntentExtraField.notes_edit);
		write(a.findViewById(R.id.notes_text).getRootView(), "ECG first");
		assertTrue(a.isFinishing());
		Note saved = NotesDB.getInstance(ctx).getNotesListByCode(1202).get(0);
		assertTrue(saved.getID().startsWith("FTD-12-1202|") && saved.getID().endsWith("|Atrial Fibrillation|ECG first"));
	}
}
