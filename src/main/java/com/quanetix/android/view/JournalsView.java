/*
 * Builds a vertical layout of a header row (category icon, name, search button), a "no journals"
 * text and a list of journal titles. The list is filled at once from Journal.stored and later
 * refreshed by updateJournalsFromWeb, whose reply reloads the most recently built view through a
 * static weak reference. A click maps the list position back to the JSONArray entry at the same
 * index, so load() rebuilds the adapter and the journals array together to keep them in the same
 * order.
 */
package com.quanetix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.JournalCategory;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.record.Journal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The user's journals: the category's icon and name, a search button, and the list (kept in journals.json and
 * updated from the service); a journal goes to journalItemHandler (arg1 = journal id, obj = its title).
 */
public class JournalsView extends LinearLayout {
	/**
	 * The last JournalsView built. It is held weakly so that a closed screen can still be
	 * collected, and it is the only view a web reply reloads.
	 */
	private static WeakReference<JournalsView> shown = new WeakReference<>(null);

	private final JournalCategory category;
	private final ArrayAdapter<String> adapter;
	private final ImageView icon;
	private final TextView name;
	/**
	 * Parallel to the adapter: entry i here is the journal whose title is row i.
	 */
	private JSONArray journals = new JSONArray();

	public JournalsView(Context context, JournalCategory category, Handler journalItemHandler, OnClickListener searchListener) {
		super(context);
		setOrientation(VERTICAL);
		this.category = category;
		LinearLayout top = new LinearLayout(context);
		icon = new ImageView(context);
		icon.setId(R.id.cat_icon_iv);
		top.addView(icon, 96, 96);
		name = new TextView(context);
		name.setId(R.id.list_item_header_tv);
		top.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button search = new Button(context);
		search.setText(R.string.search);
		search.setOnClickListener(searchListener);
		top.addView(search);
		addView(top);
		TextView empty = new TextView(context);
		empty.setId(R.id.error_message_tv);
		empty.setText(R.string.no_journals);
		addView(empty);
		ListView list = new ListView(context);
		list.setId(R.id.lv);
		adapter = new ArrayAdapter<>(context, R.layout.list_item_tv);
		list.setAdapter(adapter);
		// The empty view takes the list's place whenever the adapter has no titles, e.g. before
		// anything is stored.
		list.setEmptyView(empty);
		list.setOnItemClickListener((p, v, pos, id) -> {
			// The position indexes straight into journals, which holds only because load() added
			// the titles in array order.
			JSONObject j = journals.optJSONObject(pos);
			Message.obtain(journalItemHandler, 0, j.optInt("id"), 0, j.optString("title")).sendToTarget();
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Set before updateJournalsFromWeb is called, so a reply finds this view rather than an
		// older one.
		shown = new WeakReference<>(this);
		updateCatIconAndTitle(context);
		// Shows the stored list right away; the web refresh below replaces it only if it succeeds.
		load();
		updateJournalsFromWeb(context);
	}

	/**
	 * Replaces both the array and the adapter contents, so a reload never leaves rows from the
	 * earlier list.
	 */
	private void load() {
		journals = Journal.stored(getContext());
		adapter.clear();
		for (int i = 0; i < journals.length(); i++)
			adapter.add(journals.optJSONObject(i).optString("title"));
	}

	public void updateCatIconAndTitle(Context context) {
		name.setText(category.getName());
		CatImageCache.getCatImageCache().getCatIcon(context, category, icon, UBActivity.getTabMode());
	}

	/** Gets the user's journals from the service, keeps them and shows them in the journals view shown. */
	public static void updateJournalsFromWeb(Context context) {
		// The application context is captured so that the reply callback does not keep the
		// activity alive.
		Context app = context.getApplicationContext();
		ForuProfile service = ForuProfile.getInstance(app);
		service.get(service.url("cmd=journals"), body -> {
			JournalsView view = shown.get();
			// The reply is stored first, and the view is reloaded only when storing reports
			// success and a view is still alive.
			if (Journal.store(app, body) && view != null)
				view.load();
		});
	}
}
