package com.quanetix.android.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.UBActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** A category of cats.db: its code, name, type, version and properties, and its content DB. */
public class ContentCategory extends Category {
	protected final int catCode;
	protected final String type;
	protected final String props;
	private int[] sectionLevelIndents;

	public ContentCategory(int catCode, String name, String type, int version, String props) {
		super(name, version);
		this.catCode = catCode;
		this.type = type;
		this.props = props == null ? "{}" : props;
	}

	protected ContentCategory(Parcel in) {
		super(in);
		catCode = in.readInt();
		type = in.readString();
		props = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(catCode);
		dest.writeString(type);
		dest.writeString(props);
	}

	public static final Parcelable.Creator<ContentCategory> CREATOR = new Parcelable.Creator<ContentCategory>() {
		public ContentCategory createFromParcel(Parcel in) {
			return new ContentCategory(in);
		}

		public ContentCategory[] newArray(int size) {
			return new ContentCategory[size];
		}
	};

	public int getCatCode() {
		return catCode;
	}

	public String getType() {
		return type;
	}

	/** The named property of the category, or null when it has none. */
	public String getProperty(Context context, String key) {
		try {
			JSONObject o = new JSONObject(props);
			return o.has(key) ? o.getString(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getSQLStyleDBPath(Context context) {
		return UBActivity.getAppPrivateDataDir(context) + "cat_" + catCode + ".db";
	}

	/** Sets the indent, in pixels, of each sections level (0 to 5) for the sections index. */
	public void initSectionsIndexLevelStyles() {
		sectionLevelIndents = new int[6];
		for (int i = 0; i < sectionLevelIndents.length; i++)
			sectionLevelIndents[i] = i * 16;
	}

	/** The indent of a sections level; initSectionsIndexLevelStyles must have run. */
	public int getSectionLevelIndent(int level) {
		if (sectionLevelIndents == null)
			initSectionsIndexLevelStyles();
		return sectionLevelIndents[Math.max(0, Math.min(level, sectionLevelIndents.length - 1))];
	}
}
