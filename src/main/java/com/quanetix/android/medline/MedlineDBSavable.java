package com.quanetix.android.medline;

import android.os.Parcel;
import android.os.Parcelable;
import com.quanetix.android.record.Savable;
import com.quanetix.android.record.SavableContract;

/** Shell until [MEDLINE] fills it. */
public abstract class MedlineDBSavable implements android.os.Parcelable, Savable {
	/** The favorite key prefix: a citation, a saved search, or a saved search with a feed. */
	public enum SavableTypeCode {
		MLU, MLS, MLC
	}

	public String getDisplayString() {
		throw new UnsupportedOperationException("gap");
	}

	@Override
	public String getKeyString() {
		throw new UnsupportedOperationException("gap");
	}

	public String getParamsString() {
		throw new UnsupportedOperationException("gap");
	}

	public SavableContract.SavableType getSavableType() {
		throw new UnsupportedOperationException("gap");
	}

	public SavableTypeCode getSavableTypeCode() {
		throw new UnsupportedOperationException("gap");
	}

	public long getSaveDate() {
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
