package com.quanetix.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quanetix.android.ExamActivity;
import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBActivity.IntentExtraField;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.view.SearchView;

/**
 * The search screen's fragment: builds SearchView and opens the record of a chosen entry. A term
 * given at creation is searched in full text (by index without full text); its saved state keeps
 * the tab and the text.
 */
public class SearchFragment extends Fragment {
	private static final String TERM = "term", TAB = "tab", TEXT = "text";
	private SearchView searchView;

	public static SearchFragment newInstance(String searchTerm) {
		SearchFragment f = new SearchFragment();
		Bundle args = new Bundle();
		args.putString(TERM, searchTerm);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.search_view_ll, null);
		// the tab and the text are restored below, so the views keep no state of their own
		frame.setSaveFromParentEnabled(false);
		searchView = new SearchView((UBActivity) getActivity(), frame, null, new Handler(Looper.getMainLooper(), this::openRecord));
		return searchView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String term = getArguments() == null ? null : getArguments().getString(TERM);
		if (savedInstanceState != null)
			show(savedInstanceState.getInt(TAB), savedInstanceState.getString(TEXT, ""));
		else if (term != null)
			show(UBActivity.hasFulltextSearch() ? 1 : 0, term);
	}

	private void show(int tab, String text) {
		UBActivity activity = (UBActivity) getActivity();
		// the full-text tab first, so that the text only asks for suggestions before the search
		if (tab == 1)
			searchView.fulltextSearchFromRecord(activity);
		searchView.setCurTabIndex(activity, tab, text);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (searchView != null) {
			outState.putInt(TAB, searchView.getCurTabIndex());
			outState.putString(TEXT, searchView.getETText());
		}
	}

	/** Opens the record of the entry in msg.obj (the record and index screen on a tablet, an exam as exam). */
	private boolean openRecord(Message msg) {
		Activity activity = getActivity();
		IndexEntry entry = (IndexEntry) msg.obj;
		if (activity == null || entry == null)
			return true;
		IndexRecord record = new IndexRecord(new RecordUrl(entry.getUrl()),
				CategoriesDB.getCategoriesDB(activity).getCategory(activity, entry.getCatCode()));
		Intent intent = new Intent(activity, record.getType(activity) == Record.TYPE_EXAM ? ExamActivity.class
				: UBActivity.getTabMode() ? IndexAndRecActivity.class : RecordActivity.class);
		intent.putExtra(IntentExtraField.record.name(), record);
		intent.putExtra(IntentExtraField.link_search.name(), entry.getSearchString());
		activity.startActivityForResult(intent, 0);
		return true;
	}

	/** A record asked for its index (go_index): the screen that opened search gets the request. */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null || data.getStringExtra(IntentExtraField.go_index.name()) == null || getActivity() == null)
			return false;
		getActivity().setResult(resultCode, data);
		getActivity().finish();
		return true;
	}
}
