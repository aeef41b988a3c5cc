package com.quanetix.android.category;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry of the home list: a content category or one of the app's own lists. */
public abstract class Category implements Parcelable {
	protected String name;
	protected int version;

	protected Category(String name, int version) {
		this.name = name;
		this.version = version;
	}

	protected Category(Parcel in) {
		name = in.readString();
		version = in.readInt();
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(version);
	}

	@Override
	public String toString() {
		return name;
	}
}
