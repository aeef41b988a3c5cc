/*
 * Binds each SavedItem to a saved_item_row view, reusing the recycled view when the list passes
 * one in. The detail line is hidden when it is empty. The action row appears only when a listener
 * was given, and its buttons report the row's item to that listener.
 */
package com.quanetix.android.savables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.record.FavMedRecord;

/** Rows of saved items: title and detail, with pin, tag and remove buttons when given a listener for them. */
public class SavedItemAdapter extends ArrayAdapter<SavedItem> {
	private final OnSavedItemClickListener actions;

	public SavedItemAdapter(Context context, OnSavedItemClickListener actions) {
		super(context, 0);
		this.actions = actions;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row still holds the texts and listeners of its last item, so every field
		// below is set again on each call.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.saved_item_row, parent, false);
		SavedItem item = getItem(position);
		((TextView) view.findViewById(R.id.saved_item_title)).setText(item.getTitle());
		TextView detail = view.findViewById(R.id.saved_item_detail);
		detail.setText(item.getDetail());
		// getDetail must not return null: an empty string hides the second line, and null would
		// throw here.
		detail.setVisibility(item.getDetail().isEmpty() ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.saved_item_actions).setVisibility(actions == null ? View.GONE : View.VISIBLE);
		if (actions != null) {
			Button pin = view.findViewById(R.id.saved_item_pin);
			// Only a pinned FavMedRecord shows the unpin label; every other item, a note for
			// example, shows the pin label.
			pin.setText(item instanceof FavMedRecord && ((FavMedRecord) item).isPinned() ? R.string.unpin_favorite : R.string.pin_favorite);
			pin.setOnClickListener(v -> actions.onSavedItemPin(item));
			view.findViewById(R.id.saved_item_tag).setOnClickListener(v -> actions.onSavedItemTag(item));
			view.findViewById(R.id.saved_item_remove).setOnClickListener(v -> actions.onSavedItemDelete(item));
		}
		return view;
	}
}
