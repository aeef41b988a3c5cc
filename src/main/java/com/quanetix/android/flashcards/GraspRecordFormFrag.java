/*
 * A dialog fragment that makes a flash card from a record's sections. newInstance packs the title,
 * anchor and sections into the fragment arguments, and onCreateDialog reads them back to build
 * section and deck spinners plus front and back fields in code. The section whose anchor matches
 * starts selected, and picking a section copies its title into the front field, which the user can
 * still edit. Save adds the card to the chosen deck through SyncGrasp and then starts a sync; an
 * empty deck list or an empty front saves nothing.
 */
package com.quanetix.android.flashcards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quanetix.android.R;
import com.quanetix.android.record.IndexRecordSection;

import java.util.ArrayList;

/** Makes a flash card from a record: pick a section (its title is the front), a deck, write the back, save. */
public class GraspRecordFormFrag extends androidx.fragment.app.DialogFragment {
	public static GraspRecordFormFrag newInstance(String title, int catCode, int recordCode, String anchor, ArrayList<IndexRecordSection> sections) {
		// Arguments are kept by the fragment manager across recreation, unlike constructor fields.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("anchor", anchor);
		args.putParcelableArrayList("sections", sections);
		GraspRecordFormFrag frag = new GraspRecordFormFrag();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		ArrayList<IndexRecordSection> sections = getArguments().getParcelableArrayList("sections");
		ArrayList<String> titles = new ArrayList<>();
		// Stays 0, the first section, when no anchor matches.
		int selected = 0;
		for (IndexRecordSection s : sections) {
			// Taken before the add, titles.size() is the index of this section, so a match on the
			// third section gives 2; if several match, the last one wins.
			if (s.getAnchor().equals(getArguments().getString("anchor")))
				selected = titles.size();
			titles.add(s.getTitle());
		}
		SyncGrasp store = SyncGrasp.getInstance(context);
		ArrayList<DeckOld> decks = store.getDecks();
		Spinner section = spinner(context, R.id.grasp_section_sp, titles);
		Spinner deck = spinner(context, R.id.grasp_deck_sp, decks);
		EditText front = edit(context, R.id.grasp_front_et, R.string.grasp_front);
		EditText back = edit(context, R.id.grasp_back_et, R.string.grasp_back);
		section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				front.setText(titles.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The selection listener may run later, after layout, so the front field is filled here
		// right away; an empty section list gives an empty front.
		section.setSelection(selected);
		front.setText(titles.isEmpty() ? "" : titles.get(selected));
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		for (View v : new View[] {section, deck, front, back})
			form.addView(v);
		return new AlertDialog.Builder(context).setTitle(getArguments().getString("title")).setView(form)
				.setPositiveButton(R.string.grasp_save, (d, w) -> {
					// Returning still closes the dialog, because AlertDialog buttons dismiss it by
					// default, so the card is dropped without notice.
					if (deck.getSelectedItem() == null || front.getText().length() == 0)
						return;
					// The deck spinner's adapter holds DeckOld objects, shown by their toString
					// name, so the selected item casts back to get the id.
					store.addCard(((DeckOld) deck.getSelectedItem()).getID(), front.getText().toString(), back.getText().toString());
					store.sync(true, null);
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	private static Spinner spinner(Context context, int id, ArrayList<?> items) {
		Spinner s = new Spinner(context);
		// Giving the view an id lets Android save and restore its state.
		s.setId(id);
		s.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
		return s;
	}

	private static EditText edit(Context context, int id, int hint) {
		EditText e = new EditText(context);
		e.setId(id);
		e.setHint(hint);
		return e;
	}
}
