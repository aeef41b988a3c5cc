package com.quanetix.android;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.category.Category;
import com.quanetix.android.category.GraspCategory;
import com.quanetix.android.flashcards.DeckOld;
import com.quanetix.android.flashcards.SyncGrasp;
import com.quanetix.android.view.GraspNewStudyView;

import java.util.ArrayList;

/** Flash cards: with a deck_id extra studies that deck, else lists the decks. */
public class GraspStudyActivity extends UBActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		Category category = extras == null ? null : (Category) extras.get(IntentExtraField.category.name());
		Object deckId = extras == null ? null : extras.get(IntentExtraField.deck_id.name());
		if (category != null)
			setTitle(category.getName());
		SyncGrasp store = SyncGrasp.getInstance(this);
		if (deckId != null) {
			setContentView(new GraspNewStudyView(this, store.getCards(Integer.parseInt(deckId.toString()))));
			return;
		}
		ArrayList<DeckOld> decks = store.getDecks();
		if (decks.isEmpty()) {
			TextView none = new TextView(this);
			none.setText(R.string.grasp_no_decks);
			setContentView(none);
			return;
		}
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, decks));
		list.setOnItemClickListener((parent, view, position, id) ->
				openGraspActivity(this, (GraspCategory) category, String.valueOf(decks.get(position).getID()), false));
		setContentView(list);
	}
}
