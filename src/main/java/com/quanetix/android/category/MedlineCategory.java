package com.quanetix.android.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.R;

/** The MEDLINE literature category (code 364); enabled when the profile has it. */
public class MedlineCategory extends ContentCategory {
	public static final int CAT_CODE = 364;

	/** Which icon the category shows: a plain search, or a saved citation or search. */
	public enum IconType {
		search, favs_citation, favs_search, notes_citation
	}

	private final boolean enabled;
	protected IconType iconType = IconType.search;

	public MedlineCategory(Context context) {
		this(context, CategoriesDB.getCategoriesDB(context).getCategory(context, CAT_CODE));
	}

	private MedlineCategory(Context context, ContentCategory row) {
		// The type is always "medline", whatever the row's type. The row's props are read straight
		// from the field, which is reachable because it is protected within the package.
		super(CAT_CODE, row != null ? row.getName() : context.getString(R.string.medline_category_title), "medline",
				row != null ? row.getVersion() : 0, row != null ? row.props : null);
		// This is false only when cats.db has no row with code 364.
		enabled = row != null;
	}

	public MedlineCategory(int catCode, String name, String type, int version, String props) {
		super(catCode, name, type, version, props);
		enabled = true;
	}

	protected MedlineCategory(Parcel in) {
		super(in);
		enabled = in.readInt() == 1;
		// The read order must match writeToParcel: Category's fields, then ContentCategory's, then
		// enabled, then the iconType ordinal, which indexes IconType.values().
		iconType = IconType.values()[in.readInt()];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(iconType.ordinal());
	}

	public static final Parcelable.Creator<MedlineCategory> CREATOR = new Parcelable.Creator<MedlineCategory>() {
		public MedlineCategory createFromParcel(Parcel in) {
			return new MedlineCategory(in);
		}

		public MedlineCategory[] newArray(int size) {
			return new MedlineCategory[size];
		}
	};

	public boolean getMedlineEnabled() {
		return enabled;
	}

	public IconType getIconType() {
		return iconType;
	}

	public void setIconType(IconType iconType) {
		this.iconType = iconType;
	}
}
