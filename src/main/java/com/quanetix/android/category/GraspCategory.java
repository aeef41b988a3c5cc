/*
 * CategoriesDB builds this for rows of type "grasp". It adds only a CREATOR, so unparceling yields
 * this class with ContentCategory's fields unchanged.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** The flash-card category. */
public class GraspCategory extends ContentCategory {
	public GraspCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected GraspCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GraspCategory> CREATOR = new Parcelable.Creator<GraspCategory>() {
		public GraspCategory createFromParcel(Parcel in) {
			return new GraspCategory(in);
		}

		public GraspCategory[] newArray(int size) {
			return new GraspCategory[size];
		}
	};
}
