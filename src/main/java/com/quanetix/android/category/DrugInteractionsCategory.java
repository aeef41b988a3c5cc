/*
 * CategoriesDB builds this for rows of type "dif". It keeps ContentCategory's behaviour, but its
 * own CREATOR makes a parceled instance come back as this class rather than as a plain
 * ContentCategory.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** The drug interaction checker's category. */
public class DrugInteractionsCategory extends ContentCategory {
	public DrugInteractionsCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected DrugInteractionsCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<DrugInteractionsCategory> CREATOR = new Parcelable.Creator<DrugInteractionsCategory>() {
		public DrugInteractionsCategory createFromParcel(Parcel in) {
			return new DrugInteractionsCategory(in);
		}

		public DrugInteractionsCategory[] newArray(int size) {
			return new DrugInteractionsCategory[size];
		}
	};
}
