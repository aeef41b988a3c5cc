/*
 * The history entry of the home list has no cats.db row. Its name comes from
 * history_category_title and its version is always 0. CREATOR rebuilds it from the parceled name
 * and version.
 */
package com.quanetix.android.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.R;

/** The records the user opened lately. */
public class HistoryCategory extends Category {
	public HistoryCategory(Context context) {
		super(context.getString(R.string.history_category_title), 0);
	}

	protected HistoryCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<HistoryCategory> CREATOR = new Parcelable.Creator<HistoryCategory>() {
		public HistoryCategory createFromParcel(Parcel in) {
			return new HistoryCategory(in);
		}

		public HistoryCategory[] newArray(int size) {
			return new HistoryCategory[size];
		}
	};
}
