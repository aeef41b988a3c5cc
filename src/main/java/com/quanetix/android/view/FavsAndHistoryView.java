package com.quanetix.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.notes.NoteFilter;
import com.quanetix.android.notes.NotesDB;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.HistoryDB;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter.FilterType;
import com.quanetix.android.savables.SavedItem;

import java.util.List;

/** The first favorites, recent records and notes under their headings; a tapped item goes to the handler as msg.obj. */
public class FavsAndHistoryView extends LinearLayout {
	public enum ViewAllClickType {
		favorites, history, notes
	}

	private Handler clickHandler;
	private Handler longClickHandler;

	public FavsAndHistoryView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** Rebuilds the lists; a Handler given as handler gets the taps from now on. */
	public void initialize(Context context, Object handler, boolean refresh) {
		if (handler instanceof Handler)
			clickHandler = (Handler) handler;
		removeAllViews();
		addList(context, R.string.favorites_category_title, FavoritesDB.getInstance(context).getFavorites(FilterType.all, null, null));
		addList(context, R.string.history_category_title, HistoryDB.getInstance(context).getRecords());
		addList(context, R.string.notes_category_title, new NotesDB(context).getNotes(NoteFilter.all));
	}

	/** A long tap on an item goes to the handler as msg.obj. */
	public void setLongClickHandler(Handler handler) {
		longClickHandler = handler;
	}

	public void refreshNotes() {
		initialize(getContext(), null, true);
	}

	/** Items shown per list. */
	protected int getLimit() {
		return 5;
	}

	private void addList(Context context, int heading, List<? extends SavedItem> items) {
		TextView head = new TextView(context);
		head.setText(heading);
		head.setTypeface(Typeface.DEFAULT_BOLD);
		addView(head);
		for (SavedItem item : items.subList(0, Math.min(getLimit(), items.size()))) {
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setPadding(24, 12, 12, 12);
			row.setOnClickListener(v -> {
				if (clickHandler != null)
					clickHandler.obtainMessage(0, item).sendToTarget();
			});
			row.setOnLongClickListener(v -> longClickHandler != null && longClickHandler.sendMessage(longClickHandler.obtainMessage(0, item)));
			addView(row);
		}
	}
}
