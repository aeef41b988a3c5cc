package com.quanetix.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

/** Shell until [CORE] fills it. */
public class InAppAction implements android.os.Parcelable {
	public String getDisplayText() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		throw new UnsupportedOperationException("gap");
	}
}
