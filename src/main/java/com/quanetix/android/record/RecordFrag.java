/*
 * Hosts a RecordView for the record in the "record" argument and routes the view's messages to the
 * hosting activity. Each callback is a Handler built by handler() on the main looper. Navigation
 * goes to RecordActivity.handleRecNavigation, titles go to the action bar, and full-text or
 * MEDLINE search requests start those screens. Find in page and the selection's contextual actions
 * reach the view through this fragment's public methods, which the activity calls.
 */
package com.quanetix.android.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.SearchActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.medline.MedlSearchFrag;
import com.quanetix.android.savables.DataChangedListener;
import com.quanetix.android.view.RecordView;

import java.util.function.Consumer;

/**
 * The record pane of the saved items tablet screen: the record of the "record" argument in a
 * RecordView, with find on page and the selection actions the activity hands over.
 */
public class RecordFrag extends Fragment {
	/**
	 * Set in onCreateView. Every method but getShowingFind uses it directly, so they must run
	 * after the view is created.
	 */
	private RecordView recordView;

	public static RecordFrag newInstance() {
		return new RecordFrag();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity a = getActivity();
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		LinearLayout group = (LinearLayout) inflater.inflate(R.layout.record_view_ll_tab, container, false);
		// Handlers are passed to RecordView's constructor by position; each null is a position
		// given no handler.
		recordView = new RecordView(a, group, handler(msg -> {
			Bundle data = msg.getData();
			RecordActivity.handleRecNavigation((FragmentActivity) a, data, recordView.getRecord(), msg.arg1, msg.arg2, null);
			// After navigation, a favorite added or removed in the view is reported to the
			// activity, which is cast to DataChangedListener for this.
			if (data.containsKey(RecordView.BundleKey.FAVORITE_ADDED.name()) || data.containsKey(RecordView.BundleKey.FAVORITE_REMOVED.name()))
				((DataChangedListener) a).notifyFavoritesChanged();
		}), null, handler(msg -> a.getActionBar().setTitle((String) msg.obj)), null, null, null,
				handler(msg -> a.startActivity(new Intent(a, SearchActivity.class).putExtra(UBActivity.IntentExtraField.search_data.name(), (String) msg.obj))),
				null, handler(msg -> MedlSearchFrag.openMedlActivityWithSearchStr(a, (String) msg.obj)), null);
		// The caller must have put the record as a Parcelable under "record" in the arguments.
		recordView.setRecord(getArguments().getParcelable("record"));
		return group;
	}

	private static Handler handler(Consumer<Message> action) {
		// The main looper makes each action run on the UI thread, whatever thread sends the
		// message; returning true marks the message handled.
		return new Handler(Looper.getMainLooper(), msg -> {
			action.accept(msg);
			return true;
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem find = menu.findItem(R.id.action_find_in_page);
		// Hides the find item while find is showing.
		if (find != null)
			find.setVisible(!getShowingFind());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves other items to the activity or to other fragments.
		if (item.getItemId() != R.id.action_find_in_page)
			return false;
		recordView.showFindDialog();
		return true;
	}

	public boolean getShowingFind() {
		return recordView != null && recordView.getShowingFind();
	}

	/** Leaves the find bar and shows the record's title. */
	public void refreshActionBar() {
		recordView.refreshActionBar();
	}

	/** The selection's action mode gets the record actions. */
	public ActionMode actionModeStarted(Context context, ActionMode mode) {
		return RecordActivity.actionModeStarted((Activity) context, null, recordView, mode);
	}

	/** A record action on the selection: the page reports the selection through an alert. */
	public void onContextualMenuItemClicked(MenuItem item) {
		int id = item.getItemId();
		// Each action runs script in the page that prefixes a string (ubcopy:, ubnote:, fts:,
		// medlsearch:) and passes it to alert, through which the page hands the selection back.
		// Any other item loads nothing.
		String call = id == R.id.action_copy ? "'ubcopy:' + JSON.stringify(getTextForCopying())"
				: id == R.id.action_note ? "'ubnote:' + JSON.stringify(getHTMLOfSelection(50))"
				: id == R.id.action_fts ? "'fts:' + window.getSelection().toString()"
				: id == R.id.action_medlsearch ? "'medlsearch:' + window.getSelection().toString()" : null;
		if (call != null)
			recordView.getWV().loadUrl("javascript: alert(" + call + ")");
	}
}
