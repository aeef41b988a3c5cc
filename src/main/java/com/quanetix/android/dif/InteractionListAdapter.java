package com.quanetix.android.dif;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.IndexAndRecActivity;
import com.quanetix.android.R;
import com.quanetix.android.RecordActivity;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.model.ListModel;
import com.quanetix.android.record.IndexRecord;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.utility.PropsLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The interactions among the selected drugs, read off the main thread, by significance or by name. */
public class InteractionListAdapter extends ListModel<DrugInteractionItem> {
	public enum Sort {
		SIGNIFICANCE, NAME
	}

	public interface InteractionsChangedListener {
		void onInteractionsChanged(int numInteractions, int drugDupes);
	}

	/** One thread for all refreshes, so their results arrive in the order they were asked for. */
	static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public InteractionListAdapter(Context context, Handler drugListHandler) {
		super(context);
	}

	/**
	 * Lists the interactions among all selected drugs, notes the drugs without any in
	 * DIFDB.noInteractions, tells the context (an InteractionsChangedListener) the counts, then doneHandler.
	 */
	public void refreshThreaded(Sort sort, Handler doneHandler) {
		EXECUTOR.execute(() -> {
			ArrayList<Drug> drugs = DIFSelectedDB.getInstance(context).getDrugs();
			ArrayList<DrugInteractionItem> found = DIFDB.getInteractions(context, drugs, -1);
			mainHandler.post(() -> {
				DIFDB.noInteractions.clear();
				ArrayList<DrugInteractionItem> rows = new ArrayList<>(found);
				for (Drug d : drugs)
					if (found.stream().noneMatch(i -> i.drug1 == d.getCode() || i.drug2 == d.getCode())) {
						DIFDB.noInteractions.add(d.getCode());
						if (sort == Sort.SIGNIFICANCE)
							rows.add(new DrugInteractionItem(DrugInteractionItem.Type.INTERACTION_ITEM, "N", -1,
									DIFActivity.drugReplaces(d.getName()), d.getCode(), d.getCode(), null));
					}
				setItems(arrange(context, rows, sort));
				if (context instanceof InteractionsChangedListener)
					((InteractionsChangedListener) context).onInteractionsChanged(found.size(), dupes(drugs, null));
				doneHandler.sendEmptyMessage(0);
			});
		});
	}

	/**
	 * Lists the interactions of one drug with the other selected drugs. Both handlers get arg1 = the
	 * number of interactions and arg2 = the drugs of its class; obj is this adapter for
	 * interactionsHandler and the effects text for effectsTemplateHandler.
	 */
	public void refreshWithSingleThreaded(Drug single, Sort sort, Handler interactionsHandler, Handler effectsTemplateHandler) {
		EXECUTOR.execute(() -> {
			ArrayList<Drug> drugs = DIFSelectedDB.getInstance(context).getDrugs();
			ArrayList<DrugInteractionItem> found = DIFDB.getInteractions(context, drugs, single.getCode());
			LinkedHashSet<String> effects = new LinkedHashSet<>();
			for (DrugInteractionItem i : found)
				if (i.effect != null)
					effects.add(i.effect);
			String name = DIFActivity.drugReplaces(single.getName());
			String text = effects.isEmpty() ? context.getString(R.string.dif_no_effects, name)
					: name + ": " + String.join("; ", effects);
			int dupes = dupes(drugs, single);
			mainHandler.post(() -> {
				setItems(arrange(context, found, sort));
				interactionsHandler.sendMessage(interactionsHandler.obtainMessage(0, found.size(), dupes, this));
				effectsTemplateHandler.sendMessage(effectsTemplateHandler.obtainMessage(0, found.size(), dupes, text));
			});
		});
	}

	/**
	 * Without a single drug: the drugs that share their class with another drug; with one: the
	 * other drugs of its class.
	 */
	static int dupes(List<Drug> drugs, Drug single) {
		int n = 0;
		for (Drug d : drugs)
			if (d.getDrugClass() != null && (single == null || d.getCode() != single.getCode()))
				for (Drug o : drugs)
					if (o.getCode() != d.getCode() && (single == null || o.getCode() == single.getCode())
							&& d.getDrugClass().equals(o.getDrugClass())) {
						n++;
						break;
					}
		return n;
	}

	/** By name: alphabetical. By significance: by severity, then name, with a header row before each severity. */
	static ArrayList<DrugInteractionItem> arrange(Context context, List<DrugInteractionItem> found, Sort sort) {
		ArrayList<DrugInteractionItem> sorted = new ArrayList<>(found);
		Comparator<DrugInteractionItem> byName = Comparator.comparing(DrugInteractionItem::getName, String.CASE_INSENSITIVE_ORDER);
		if (sort == Sort.NAME) {
			sorted.sort(byName);
			return sorted;
		}
		sorted.sort(Comparator.comparingInt(DrugInteractionItem::rank).thenComparing(byName));
		String[] headers = context.getResources().getStringArray(R.array.dif_severities);
		ArrayList<DrugInteractionItem> rows = new ArrayList<>();
		for (DrugInteractionItem i : sorted) {
			if (rows.isEmpty() || rows.get(rows.size() - 1).rank() != i.rank())
				rows.add(new DrugInteractionItem(DrugInteractionItem.Type.SIG_HEADER_ITEM, i.getSeverity(), -1, headers[i.rank()], -1, -1, null));
			rows.add(i);
		}
		return rows;
	}

	private void setItems(ArrayList<DrugInteractionItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** What a tap on the row opens: its record, or the interactionskey record for a header; null for "N" rows. */
	public Intent getRecordIntent(int position) {
		DrugInteractionItem item = items.get(position);
		int code = item.getCode();
		if (item.getType() == DrugInteractionItem.Type.SIG_HEADER_ITEM) {
			String key = CategoriesDB.getCategoriesDB(context).getCategory(context, DIFDB.CAT_CODE)
					.getProperty(context, PropsLoader.Property.interactionskey.name());
			code = new RecordUrl(key == null ? "" : key).getCode();
		} else if (item.getSeverity().equalsIgnoreCase("N"))
			return null;
		if (code == -1)
			return null;
		Intent intent = new Intent(context, UBActivity.getTabMode() ? IndexAndRecActivity.class : RecordActivity.class);
		intent.putExtra(UBActivity.IntentExtraField.record.name(), new IndexRecord(new RecordUrl(code, 0), null));
		return intent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = row(convertView, parent, R.layout.list_item_tv);
		DrugInteractionItem item = items.get(position);
		boolean header = item.getType() == DrugInteractionItem.Type.SIG_HEADER_ITEM;
		tv.setText(item.getName());
		tv.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		tv.setBackgroundColor(header ? context.getColor(R.color.banner_color) : 0);
		return tv;
	}
}
