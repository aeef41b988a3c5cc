package com.quanetix.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.SavedItemActivity;
import com.quanetix.android.SearchActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.HistoryCategory;
import com.quanetix.android.category.JournalCategory;
import com.quanetix.android.category.NotesCategory;
import com.quanetix.android.category.SectionsIndexCategory;
import com.quanetix.android.dif.DIFView;
import com.quanetix.android.index.Index;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.FavoritesDB;
import com.quanetix.android.savables.SavedItem;

/**
 * The left pane of the tablet screens: a category's index (IndexView), the favorites, history and
 * notes, a journal list or the drug form (DIFView), with the sections of the record shown over it.
 * In portrait it lies over the record and slides in and out, the record dimmed (recordBlack) while
 * it is open, and closed leaves only its handle (a strip at its right edge) that opens it again; in
 * landscape it stays open.
 */
public class IndexPanel extends RelativeLayout {
	private final UBActivity activity;
	private final Handler indexItemHandler, journalItemHandler, favRecClickHandler, medlineClickHandler, unfavoriteHandler,
			updateActionBarHandler;
	private Category category;
	private View content;
	private FavsAndHistoryView favsView;
	private SectionsIndexView sectionsView;
	private RelativeLayout recordBlack;
	private final TextView handle;
	private boolean open = true;
	private boolean animating;

	public IndexPanel(Category category, UBActivity activity, Handler indexItemHandler, Handler journalItemHandler,
			Handler favRecClickHandler, Handler medlineClickHandler, Handler unfavoriteHandler, Handler deckItemHandler,
			FavsAndHistoryView.ViewAllClickType viewType, RelativeLayout recordBlack, Handler updateActionBarHandler, DIFView difView) {
		super(activity);
		this.activity = activity;
		this.indexItemHandler = indexItemHandler;
		this.journalItemHandler = journalItemHandler;
		this.favRecClickHandler = favRecClickHandler;
		this.medlineClickHandler = medlineClickHandler;
		this.unfavoriteHandler = unfavoriteHandler;
		this.updateActionBarHandler = updateActionBarHandler;
		setBackgroundColor(Color.WHITE);
		handle = new TextView(activity);
		handle.setText(R.string.panel_handle);
		handle.setTextColor(Color.WHITE);
		handle.setBackgroundColor(Color.DKGRAY);
		handle.setGravity(Gravity.CENTER);
		handle.setVisibility(GONE);
		handle.setOnClickListener(v -> setOpen(true, true));
		LayoutParams lp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.panel_handle), LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(handle, lp);
		setRecordBlack(recordBlack);
		if (difView != null) {
			this.category = category;
			show(difView);
		} else
			setContent(category, viewType, null);
	}

	private void show(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the category: its index, the saved items or a journal list; a SectionsIndexCategory shows
	 * those sections over it (a tap sends the anchor to updateRecordSection). Null or the category
	 * shown leaves the panel as it is. Returns whether the panel has to be added to a layout again.
	 */
	public boolean setContent(Category cat, FavsAndHistoryView.ViewAllClickType viewType, Handler updateRecordSection) {
		if (cat instanceof SectionsIndexCategory) {
			removeSectionsView();
			sectionsView = new SectionsIndexView(getContext(), ((SectionsIndexCategory) cat).getAdapter(), updateRecordSection, null, null);
			sectionsView.setBackgroundColor(Color.WHITE);
			addView(sectionsView, indexOfChild(handle), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (cat != null && (category == null || cat.getClass() != category.getClass() || !cat.getName().equals(category.getName()))) {
			removeSectionsView();
			category = cat;
			favsView = null;
			if (viewType != null || cat instanceof FavoritesCategory || cat instanceof HistoryCategory || cat instanceof NotesCategory)
				show(savedItems());
			else if (cat instanceof JournalCategory)
				show(new JournalsView(getContext(), (JournalCategory) cat, journalItemHandler,
						v -> activity.startActivityForResult(new Intent(activity, SearchActivity.class), 0)));
			else if (content instanceof IndexView)
				((IndexView) content).setIndexNode((ContentCategory) cat, Index.TOP, null);
			else if (cat instanceof ContentCategory)
				show(new IndexView(getContext(), (ContentCategory) cat, indexItemHandler, updateActionBarHandler));
		}
		return getParent() == null;
	}

	/** The favorites, history and notes: a tap opens the item, a long tap on a favorite offers to remove it. */
	private View savedItems() {
		Handler opened = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.obj instanceof FavMedRecord)
				favRecClickHandler.obtainMessage(0, ((FavMedRecord) msg.obj).getRecord()).sendToTarget();
			else
				medlineClickHandler.obtainMessage(0, msg.obj).sendToTarget();
			return true;
		});
		favsView = new FavsAndHistoryFullView(getContext());
		favsView.initialize(getContext(), new Handler(Looper.getMainLooper(), msg -> {
			SavedItemActivity.savedItemClick(activity, (SavedItem) msg.obj, opened);
			return true;
		}), false);
		favsView.setLongClickHandler(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.obj instanceof FavMedRecord)
				askRemoveFavorite((FavMedRecord) msg.obj);
			return true;
		}));
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(favsView);
		return scroll;
	}

	private void askRemoveFavorite(FavMedRecord fmr) {
		if (fmr.getMedlineSavable() == null && !FavoritesDB.getInstance(getContext()).containsRecordCode(fmr.getRecord().id))
			return;
		new AlertDialog.Builder(getContext())
				.setMessage(getContext().getString(R.string.remove_favorite_msg_1) + fmr.getTitle()
						+ getContext().getString(R.string.remove_favorite_msg_2_default))
				.setPositiveButton(R.string.yes, (d, w) -> {
					unfavoriteHandler.obtainMessage(0, fmr).sendToTarget();
					post(this::initFAHFV);
				}).setNegativeButton(R.string.no, null).show();
	}

	public Category getCategory() {
		return category;
	}

	public IndexView getIndexView() {
		return content instanceof IndexView ? (IndexView) content : null;
	}

	/** The panel has no jump-to field. */
	public EditText getJumpToET() {
		return null;
	}

	public boolean canGoBack() {
		return getIndexView() != null && getIndexView().canGoBack();
	}

	/** Goes up one index level; false when there is none. */
	public boolean goBack() {
		if (!canGoBack())
			return false;
		getIndexView().goBack();
		return true;
	}

	public void removeSectionsView() {
		if (sectionsView != null)
			removeView(sectionsView);
		sectionsView = null;
	}

	/** Marks the section of the anchor (e.g. "page3"). */
	public void updateSection(String anchor) {
		String num = anchor == null ? "" : anchor.replaceAll("\\D", "");
		if (sectionsView != null && !num.isEmpty())
			sectionsView.updateView(num);
	}

	/** Lists the saved items again. */
	public void initFAHFV() {
		if (favsView != null)
			favsView.initialize(getContext(), null, true);
	}

	public void updateNotes() {
		initFAHFV();
	}

	public void notifyListModelChange() {
		if (getIndexView() != null)
			getIndexView().notifyListModelChange();
		initFAHFV();
	}

	/** The panel lists no decks. */
	public void updateDeck(int deckId) {
	}

	public boolean isOpen() {
		return open;
	}

	public boolean getCurrentlyAnimating() {
		return animating;
	}

	/** Opens or closes the panel (in landscape it stays open), sliding when animate is set; closed, its handle shows. */
	public void setOpen(boolean open, boolean animate) {
		boolean landscape = UBActivity.isLandscape(activity);
		this.open = open || landscape;
		if (recordBlack != null)
			recordBlack.setVisibility(this.open && !landscape ? VISIBLE : GONE);
		if (this.open)
			handle.setVisibility(GONE);
		float to = this.open ? 0 : closedX(getWidth());
		animate().cancel();
		if (!animate) {
			setTranslationX(to);
			handle.setVisibility(this.open ? GONE : VISIBLE);
			animating = false;
			return;
		}
		animating = true;
		animate().translationX(to).setDuration(300).withEndAction(() -> {
			animating = false;
			handle.setVisibility(this.open ? GONE : VISIBLE);
		}).start();
	}

	/** Closed, only the handle stays on the screen. */
	private float closedX(int width) {
		return Math.min(0, handle.getLayoutParams().width - width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!open && !animating)
			setTranslationX(closedX(w));
	}

	/** The dim layer over the record; a tap on it closes the panel. */
	public void setRecordBlack(RelativeLayout recordBlack) {
		this.recordBlack = recordBlack;
		if (recordBlack != null) {
			recordBlack.setOnClickListener(v -> setOpen(false, true));
			recordBlack.setVisibility(open && !UBActivity.isLandscape(activity) ? VISIBLE : GONE);
		}
	}

	/** The panel's layout goes over the dim layer. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(() -> {
			if (getParent() != null)
				((View) getParent()).bringToFront();
		});
	}

	/** Leaves the old layout before the screen puts the panel into the new one. */
	public void configChanged(Context context) {
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}

	/** Lays the panel out for the new orientation. */
	public void changedConfiguration(Configuration config) {
		setOpen(open, false);
	}
}
