/*
 * CategoriesDB builds this for rows of type "foru". It goes through MedlineCategory's row
 * constructor, so it is always enabled and starts with the search icon. The parcel also carries
 * those two MedlineCategory fields.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** A For-you category: the user's journals or saved literature searches ("forutype" property). */
public class ForuCategory extends MedlineCategory {
	public enum ForuType {
		foru_journals, foru_searches
	}

	public ForuCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected ForuCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<ForuCategory> CREATOR = new Parcelable.Creator<ForuCategory>() {
		public ForuCategory createFromParcel(Parcel in) {
			return new ForuCategory(in);
		}

		public ForuCategory[] newArray(int size) {
			return new ForuCategory[size];
		}
	};

	public ForuType getForuType() {
		// Only a forutype property of exactly "journals" gives foru_journals. A missing,
		// differently cased or unparseable property gives foru_searches. A null context is passed
		// because getProperty does not use it.
		return "journals".equals(getProperty(null, "forutype")) ? ForuType.foru_journals : ForuType.foru_searches;
	}
}
