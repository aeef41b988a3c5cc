/*
 * The notes entry of the home list has no cats.db row. Its name comes from notes_category_title
 * and its version is always 0. CREATOR restores it from the parcel.
 */
package com.quanetix.android.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.R;

/** The user's notes. */
public class NotesCategory extends Category {
	public NotesCategory(Context context) {
		super(context.getString(R.string.notes_category_title), 0);
	}

	protected NotesCategory(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<NotesCategory> CREATOR = new Parcelable.Creator<NotesCategory>() {
		public NotesCategory createFromParcel(Parcel in) {
			return new NotesCategory(in);
		}

		public NotesCategory[] newArray(int size) {
			return new NotesCategory[size];
		}
	};
}
