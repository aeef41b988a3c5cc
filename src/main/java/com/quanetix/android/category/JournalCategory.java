/*
 * CategoriesDB builds this for rows of type "journal". Apart from a CREATOR that makes unparceling
 * return this class, it behaves exactly as ContentCategory.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** The user's journals. */
public class JournalCategory extends ContentCategory {
	public JournalCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected JournalCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<JournalCategory> CREATOR = new Parcelable.Creator<JournalCategory>() {
		public JournalCategory createFromParcel(Parcel in) {
			return new JournalCategory(in);
		}

		public JournalCategory[] newArray(int size) {
			return new JournalCategory[size];
		}
	};
}
