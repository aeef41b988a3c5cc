/*
 * CategoriesDB builds this for rows of type "indexnode". It adds no fields or methods to
 * ContentCategory; its CREATOR just makes unparceling return this class.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** A category that opens one node of another category's index. */
public class IndexNodeCategory extends ContentCategory {
	public IndexNodeCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected IndexNodeCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<IndexNodeCategory> CREATOR = new Parcelable.Creator<IndexNodeCategory>() {
		public IndexNodeCategory createFromParcel(Parcel in) {
			return new IndexNodeCategory(in);
		}

		public IndexNodeCategory[] newArray(int size) {
			return new IndexNodeCategory[size];
		}
	};
}
