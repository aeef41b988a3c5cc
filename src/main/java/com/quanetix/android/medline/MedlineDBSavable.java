package com.quanetix.android.medline;

import com.quanetix.android.record.Savable;
import com.quanetix.android.record.SavableContract;

/** A literature item that can be saved as a favorite: a citation or a search, with its title and save time. */
public abstract class MedlineDBSavable implements android.os.Parcelable, Savable {
	/** The favorite key prefix: a citation, a saved search, or a saved search with a feed. */
	public enum SavableTypeCode {
		MLU, MLS, MLC
	}

	protected String title;
	protected long time;

	public String getDisplayString() {
		return title == null ? "" : title;
	}

	/** The search parameters (a search), else null. */
	public String getParamsString() {
		return null;
	}

	public abstract SavableContract.SavableType getSavableType();

	public abstract SavableTypeCode getSavableTypeCode();

	public long getSaveDate() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
