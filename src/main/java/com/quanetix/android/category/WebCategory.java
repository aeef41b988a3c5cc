/*
 * CategoriesDB builds this for rows of type "web". The URL and icon resource id are not stored in
 * fields; each call reads them again from the properties JSON.
 */
package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** A category that is a web page: its URL and icon resource id come from its properties. */
public class WebCategory extends ContentCategory {
	public WebCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
	}

	protected WebCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<WebCategory> CREATOR = new Parcelable.Creator<WebCategory>() {
		public WebCategory createFromParcel(Parcel in) {
			return new WebCategory(in);
		}

		public WebCategory[] newArray(int size) {
			return new WebCategory[size];
		}
	};

	public String getUrl() {
		return getProperty(null, "url");
	}

	public int getResId() {
		String resId = getProperty(null, "resid");
		try {
			// A missing resid or one that fails to parse gives -1. For example, "42" gives 42,
			// while "12a" gives -1.
			return resId == null ? -1 : Integer.parseInt(resId);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
