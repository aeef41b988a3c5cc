package com.quanetix.android.savables;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quanetix.android.R;
import com.quanetix.android.record.FavoritesDB;

import java.util.Arrays;
import java.util.List;

/** The choices of the favorites filter: the kinds of favorite, then the user's tags. */
public class FavoritesFilterRecyclerAdapter extends ArrayAdapter<String> {
	/** Which favorites the list shows, with the key types each kind stands for. */
	public enum FilterType {
		all, records("FTD"), citations("MLU"), searches("MLS", "MLC"), tag;

		private final List<String> types;

		FilterType(String... types) {
			this.types = Arrays.asList(types);
		}

		/** Favorite types (key prefixes) of this kind; empty for all and tag. */
		public List<String> getTypes() {
			return types;
		}
	}

	private final int kinds;

	public FavoritesFilterRecyclerAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_single_choice);
		String[] labels = context.getResources().getStringArray(R.array.favorites_filters);
		kinds = labels.length;
		addAll(labels);
		addAll(FavoritesDB.getInstance(context).getAllTags());
	}

	public FilterType getFilterType(int position) {
		return position < kinds ? FilterType.values()[position] : FilterType.tag;
	}

	/** The tag of a tag row, "" for the other rows. */
	public String getTag(int position) {
		return position < kinds ? "" : getItem(position);
	}

	/** The row of a filter choice, or -1. */
	public int indexOf(FilterType type, String tag) {
		return type == null ? 0 : type == FilterType.tag ? getPosition(tag) : type.ordinal();
	}
}
