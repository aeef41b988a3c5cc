package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.record.Record;

/** The record pane of the index and record screen: a RecordView that moves to a new layout on rotation and drops favorites. */
public class RecordViewTablet extends RecordView {
	private LinearLayout group;

	public RecordViewTablet(Context context, LinearLayout parent, Handler navigationHandler, Handler dataLoadedHandler,
			Handler updateActionBarHandler, Handler notesHandler, Handler sectionHandler, Handler newRecordSectionsHandler,
			Handler fulltextSearchHandler, Handler glimpseHandler, Handler medlSearchHandler, Handler graspHandler) {
		super(context, parent, navigationHandler, dataLoadedHandler, updateActionBarHandler, notesHandler, sectionHandler,
				newRecordSectionsHandler, fulltextSearchHandler, glimpseHandler, medlSearchHandler, graspHandler);
		group = parent;
	}

	/** The screen's category follows the record shown (its sections index is read in it). */
	@Override
	public void setRecord(Record rec) {
		ContentCategory cat = rec == null ? null : rec.getCategory(getContext());
		if (cat != null && getContext() instanceof IndexAndRecActivity)
			((IndexAndRecActivity) getContext()).setCategory(cat);
		super.setRecord(rec);
	}

	/** A view of the pane's layout, e.g. its favorite button. */
	public View findChildViewById(int id) {
		return group.findViewById(id);
	}

	public void removeAllFavorites() {
		FavoritesDB.getInstance(getContext()).removeAll();
		markFavorite();
	}

	public void removeFavorite(Record record) {
		FavoritesDB.getInstance(getContext()).removeRecord(record.id);
		markFavorite();
	}

	/** Leaves the find bar if it shows. */
	public void resetActionBarFindDialog() {
		if (getShowingFind())
			refreshActionBar();
	}

	/** Moves the pane into the layout of the new orientation. */
	public void setNewRecordViewGroup(LinearLayout parent) {
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		group = parent;
		attach(parent);
		markFavorite();
		if (getRecord() != null)
			showButtons();
	}
}
