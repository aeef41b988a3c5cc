package com.quanetix.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.Category;
import com.quanetix.android.dif.DIFView;

/** Shell until [TABLET] fills it. */
public class IndexPanel extends RelativeLayout {
	public IndexPanel(Category category, UBActivity activity, Handler indexItemHandler, Handler journalItemHandler,
			Handler favRecClickHandler, Handler medlineClickHandler, Handler unfavoriteHandler, Handler deckItemHandler,
			FavsAndHistoryView.ViewAllClickType viewType, RelativeLayout recordBlack, Handler updateActionBarHandler, DIFView difView) {
		super(activity);
		throw new UnsupportedOperationException("gap");
	}

	public boolean canGoBack() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean goBack() {
		throw new UnsupportedOperationException("gap");
	}

	public void changedConfiguration(Configuration config) {
		throw new UnsupportedOperationException("gap");
	}

	public void configChanged(Context context) {
		throw new UnsupportedOperationException("gap");
	}

	public Category getCategory() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean getCurrentlyAnimating() {
		throw new UnsupportedOperationException("gap");
	}

	public IndexView getIndexView() {
		throw new UnsupportedOperationException("gap");
	}

	public EditText getJumpToET() {
		throw new UnsupportedOperationException("gap");
	}

	public void initFAHFV() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isOpen() {
		throw new UnsupportedOperationException("gap");
	}

	public void setOpen(boolean open, boolean animate) {
		throw new UnsupportedOperationException("gap");
	}

	public void notifyListModelChange() {
		throw new UnsupportedOperationException("gap");
	}

	public void removeSectionsView() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean setContent(Category category, FavsAndHistoryView.ViewAllClickType viewType, Handler updateRecordSection) {
		throw new UnsupportedOperationException("gap");
	}

	public void setRecordBlack(RelativeLayout recordBlack) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateDeck(int deckId) {
		throw new UnsupportedOperationException("gap");
	}

	public void updateNotes() {
		throw new UnsupportedOperationException("gap");
	}

	public void updateSection(String anchor) {
		throw new UnsupportedOperationException("gap");
	}
}
