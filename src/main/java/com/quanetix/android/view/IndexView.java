package com.quanetix.android.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quanetix.android.R;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.index.Index;
import com.quanetix.android.index.IndexEntry;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;

import java.io.File;
import java.util.ArrayList;

/**
 * Browses index 0 of a content category, one list per level: a node opens its children, a record
 * entry goes to indexItemHandler (obj = record URL, arg1 = record type). Each level's name goes to
 * updateActionBarHandler (obj = label).
 */
public class IndexView extends ViewFlipper {
	private final Handler indexItemHandler;
	private final Handler updateActionBarHandler;
	private final ArrayList<String> labels = new ArrayList<>();
	private ContentCategory category;
	private String curUrl;

	public IndexView(Context context, ContentCategory category, Handler indexItemHandler, Handler updateActionBarHandler) {
		super(context);
		this.indexItemHandler = indexItemHandler;
		this.updateActionBarHandler = updateActionBarHandler;
		setIndexNode(category, Index.TOP, null);
	}

	public boolean canGoBack() {
		return getChildCount() > 1;
	}

	public void goBack() {
		if (canGoBack())
			popTo(getChildCount() - 1);
	}

	public void goAllTheWayBack() {
		if (canGoBack())
			popTo(1);
	}

	private void popTo(int levels) {
		removeViews(levels, getChildCount() - levels);
		labels.subList(levels, labels.size()).clear();
		setDisplayedChild(levels - 1);
		sendLabel();
	}

	/** The id of the node of index 0 with this name, or -1. */
	public int getNodeNumFromName(String name) {
		for (IndexEntry e : new Index(getContext(), category, 0, Index.ALL).getEntries())
			if (e.isSubindex() && e.getName().equalsIgnoreCase(name))
				return e.getId();
		return -1;
	}

	/** Shows the category's index at the node (Index.TOP for the top), with the levels above it to go back to. */
	public void setIndexNode(ContentCategory category, int node, String nodePath) {
		this.category = category;
		removeAllViews();
		labels.clear();
		ArrayList<Integer> ids = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		String path = category.getSQLStyleDBPath(getContext());
		if (node != Index.TOP && new File(path).exists()) {
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
				for (int id = node; id >= 0 && ids.size() < 20; ) {
					try (Cursor c = db.rawQuery("SELECT parent, name FROM idx WHERE id = ? AND num = 0", new String[] {String.valueOf(id)})) {
						if (!c.moveToFirst())
							break;
						ids.add(0, id);
						names.add(0, c.getString(1));
						id = c.getInt(0);
					}
				}
			}
		}
		addLevel(new Index(getContext(), category, 0, Index.TOP), category.getName());
		for (int i = 0; i < ids.size(); i++)
			addLevel(new Index(getContext(), category, 0, ids.get(i)), names.get(i));
	}

	private void addLevel(Index index, String label) {
		ListView list = new ListView(getContext());
		ArrayAdapter<IndexEntry> adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_tv, index.getEntries());
		list.setAdapter(adapter);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener((parent, view, position, id) -> {
			IndexEntry entry = adapter.getItem(position);
			if (entry.isSubindex()) {
				addLevel(index.getSubIndex(entry, 0), entry.getName());
			} else if (indexItemHandler != null) {
				String url = entry.getUrl();
				int type = new IndexRecord(new RecordUrl(url), category).getType(getContext());
				Message.obtain(indexItemHandler, 0, type, 0, url).sendToTarget();
			}
		});
		addView(list);
		labels.add(label);
		setDisplayedChild(getChildCount() - 1);
		markCurUrl();
		sendLabel();
	}

	private void sendLabel() {
		if (updateActionBarHandler != null)
			Message.obtain(updateActionBarHandler, 0, labels.get(labels.size() - 1)).sendToTarget();
	}

	/** The index shows no banner over its list, so the bar shows the category name at the top. */
	public boolean getListTopBannerVisible() {
		return false;
	}

	public void notifyListModelChange() {
		((ArrayAdapter<?>) ((ListView) getCurrentView()).getAdapter()).notifyDataSetChanged();
	}

	/** Favorites and history are not listed in the index. */
	public void updateFavsAndHistory() {
	}

	/** Marks the entry of the record now shown. */
	public void setCurURL(String url) {
		curUrl = url;
		markCurUrl();
	}

	private void markCurUrl() {
		ListView list = (ListView) getCurrentView();
		list.clearChoices();
		int code = curUrl == null ? -1 : new RecordUrl(curUrl).getCode();
		for (int i = 0; i < list.getCount(); i++) {
			IndexEntry e = (IndexEntry) list.getItemAtPosition(i);
			if (!e.isSubindex() && e.getId() == code)
				list.setItemChecked(i, true);
		}
	}
}
