/*
 * Shows a dialog to edit a favorite's tags: every tag known to the favorites database becomes a
 * check box, checked when the favorite already has it, and a field below takes new tags. Only OK
 * calls save, which writes the changes and starts a favorites sync, and only then does the
 * caller's handler get message 0. Cancel changes nothing.
 */
package com.quanetix.android.medline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanetix.android.R;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.sync.SyncFavorites;

import java.util.ArrayList;

/** Tags a favorite: a box per tag in use (checked if the favorite has it) and a field for new tags. The pin is left as it is. */
public class TagDialogView extends LinearLayout {
	private final FavMedRecord record;
	private final ArrayList<CheckBox> boxes = new ArrayList<>();
	private final EditText newTags;

	public TagDialogView(Context context, FavMedRecord record) {
		super(context);
		setOrientation(VERTICAL);
		this.record = record;
		ArrayList<String> has = getTagsForFavMedRec(context, record);
		for (String tag : FavoritesDB.getInstance(context).getAllTags()) {
			CheckBox box = new CheckBox(context);
			box.setText(tag);
			box.setChecked(has.contains(tag));
			boxes.add(box);
			addView(box);
		}
		newTags = new EditText(context);
		newTags.setHint(R.string.new_tags_hint);
		addView(newTags);
	}

	/** Asks for the tags; OK saves them and tells doneHandler. */
	public void show(Activity activity, Handler doneHandler) {
		new AlertDialog.Builder(activity).setTitle(R.string.tag_favorite).setView(this)
				.setPositiveButton(android.R.string.ok, (d, which) -> {
					save();
					doneHandler.sendEmptyMessage(0);
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	private void save() {
		ArrayList<String> tags = new ArrayList<>();
		ArrayList<String> removed = new ArrayList<>();
		for (CheckBox box : boxes)
			(box.isChecked() ? tags : removed).add(box.getText().toString());
		// Typed tags are split at commas and pipes, trimmed, and blanks are dropped, so "a, b||c"
		// gives a, b and c.
		for (String tag : newTags.getText().toString().split("[,|]"))
			if (!tag.trim().isEmpty())
				tags.add(tag.trim());
		FavoritesDB db = FavoritesDB.getInstance(getContext());
		// Removals run before additions, so a name that is unchecked and also typed in the field
		// is passed to addTagsToDB last.
		db.removeRecFromSpecificTags(record.getSavable(), removed, true);
		db.addTagsToDB(record.getSavable(), tags, true);
		SyncFavorites.getSyncFavorites(getContext()).sync(false, null);
	}

	public static ArrayList<String> getTagsForFavMedRec(Context context, FavMedRecord record) {
		return FavoritesDB.getInstance(context).getTagsForSavable(record.getSavable());
	}
}
