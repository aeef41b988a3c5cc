/*
 * Builds a two-page flipper for the tablet, with each page holding a hidden banner above a list.
 * refreshInteractions and showSingleInteractions each make a fresh InteractionListAdapter, start
 * its threaded refresh and flip to their page at once. The list only gets the new adapter when the
 * done handler runs on the main thread, so the page keeps its old rows until then. Single-drug
 * effects come in through a second handler and go to updateEffectsDupesBanner, which picks the
 * banner by whether effects is null.
 */
package com.quanetix.android.dif;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.R;
import com.quanetix.android.category.DrugInteractionsCategory;

/** The tablet's results beside the drug form: child 0 the interactions by significance, child 1 one drug against the rest. */
public class DIFResultsTablet extends ViewFlipper {
	/**
	 * Indexed like the pages: entry i belongs to child i, and it stays GONE until
	 * updateEffectsDupesBanner or tabletBannerClear changes it.
	 */
	private final TextView[] banners = new TextView[2];
	private final ListView[] lists = new ListView[2];

	public DIFResultsTablet(Context context, DrugInteractionsCategory category, DIFView difView) {
		super(context);
		for (int i = 0; i < 2; i++) {
			LinearLayout page = new LinearLayout(context);
			page.setOrientation(LinearLayout.VERTICAL);
			banners[i] = new TextView(context);
			banners[i].setBackgroundResource(R.color.banner_color);
			banners[i].setPadding(24, 24, 24, 24);
			banners[i].setVisibility(GONE);
			lists[i] = new ListView(context);
			// The adapter is read from the list when the row is tapped, so it is whichever one
			// bindHandler set last. A null Intent (an "N" row, or a header whose key has no code)
			// makes the tap do nothing.
			lists[i].setOnItemClickListener((parent, view, pos, id) -> {
				Intent intent = ((InteractionListAdapter) parent.getAdapter()).getRecordIntent(pos);
				if (intent != null)
					context.startActivity(intent);
			});
			page.addView(banners[i]);
			page.addView(lists[i]);
			addView(page);
		}
	}

	public void refreshInteractions() {
		InteractionListAdapter adapter = new InteractionListAdapter(getContext(), null);
		adapter.refreshThreaded(InteractionListAdapter.Sort.SIGNIFICANCE, bindHandler(0, adapter));
		// The page flips before the data arrives.
		setDisplayedChild(0);
	}

	public void showSingleInteractions(Drug drug) {
		InteractionListAdapter adapter = new InteractionListAdapter(getContext(), null);
		adapter.refreshWithSingleThreaded(drug, InteractionListAdapter.Sort.SIGNIFICANCE, bindHandler(1, adapter),
				new Handler(Looper.getMainLooper(), msg -> {
					// refreshWithSingleThreaded always sends non-null effects text here, so it
					// lands on banner 1: obj is the text, arg1 the interaction count, arg2 the
					// same-class drugs.
					updateEffectsDupesBanner((String) msg.obj, msg.arg1, msg.arg2);
					return true;
				}));
		setDisplayedChild(1);
	}

	/**
	 * The handler installs the adapter on lists[child] for any message it gets; refreshThreaded
	 * sends it only after setItems, so the list never shows a half-filled adapter.
	 */
	private Handler bindHandler(int child, InteractionListAdapter adapter) {
		return new Handler(Looper.getMainLooper(), msg -> {
			lists[child].setAdapter(adapter);
			return true;
		});
	}

	public void tabletBannerClear() {
		for (TextView banner : banners)
			banner.setVisibility(GONE);
	}

	/** Without effects, the count banner of child 0; with them, the effects banner of child 1. */
	public void updateEffectsDupesBanner(String effects, int numInteractions, int drugDupes) {
		// A null effects picks banner 0 (count), and any text picks banner 1; bannerText then
		// formats either.
		TextView banner = banners[effects == null ? 0 : 1];
		banner.setText(DIFView.bannerText(getContext(), effects, numInteractions, drugDupes));
		banner.setVisibility(VISIBLE);
	}
}
