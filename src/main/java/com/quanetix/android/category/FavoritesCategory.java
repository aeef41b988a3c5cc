/*
 * The favorites entry of the home list has no cats.db row. Its name is the
 * favorites_category_title string and its version is always 0. CREATOR restores both from the
 * parcel that Category writes.
 */
package com.quanetix.android.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.R;

/** The user's favorites. */
public class FavoritesCategory extends Category {
	public FavoritesCategory(Context context) {
		super(context.getString(R.string.favorites_category_title), 0);
	}

	protected FavoritesCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<FavoritesCategory> CREATOR = new Parcelable.Creator<FavoritesCategory>() {
		public FavoritesCategory createFromParcel(Parcel in) {
			return new FavoritesCategory(in);
		}

		public FavoritesCategory[] newArray(int size) {
			return new FavoritesCategory[size];
		}
	};
}
