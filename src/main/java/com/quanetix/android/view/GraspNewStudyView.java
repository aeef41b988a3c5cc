/*
 * Shows a deck one card at a time with a single button: one tap turns the card to its back, the
 * next moves to the following card's front. When the cards run out, a done text replaces the card
 * and the button hides.
 */
package com.quanetix.android.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.R;

import java.util.ArrayList;

/** Studies a deck card by card: the front, turned over the back, then the next card. */
public class GraspNewStudyView extends LinearLayout {
	private final ArrayList<String[]> cards;
	private final TextView count;
	private final TextView text;
	private final Button button;
	/**
	 * Index of the shown card; it reaches cards.size() when the deck is done.
	 */
	private int pos;
	private boolean back;

	/** cards: {front, back} each. */
	public GraspNewStudyView(Context context, ArrayList<String[]> cards) {
		super(context);
		this.cards = cards;
		setOrientation(VERTICAL);
		setPadding(32, 32, 32, 32);
		count = new TextView(context);
		text = new TextView(context);
		text.setId(android.R.id.text1);
		text.setTextSize(22);
		button = new Button(context);
		button.setId(android.R.id.button1);
		button.setOnClickListener(v -> {
			// Only leaving a back advances: front of card 0, back of card 0, then front of card 1.
			if (back)
				pos++;
			back = !back;
			show();
		});
		addView(count);
		addView(text);
		addView(button);
		show();
	}

	private void show() {
		// An empty deck is done at once.
		boolean done = pos >= cards.size();
		count.setText(done ? "" : getContext().getString(R.string.grasp_card_count, pos + 1, cards.size()));
		text.setText(done ? getContext().getString(R.string.grasp_done) : cards.get(pos)[back ? 1 : 0]);
		button.setText(back ? R.string.grasp_next : R.string.grasp_turn);
		button.setVisibility(done ? GONE : VISIBLE);
	}
}
