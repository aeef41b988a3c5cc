/*
 * Presents a journal as a Record whose html comes from journals.json in the app's private data
 * directory, not from a content DB. store checks that the service's text parses as a JSON array,
 * then writes it whole. stored reads the file back, and getHtml scans it for the entry whose id
 * equals this record's id.
 */
package com.quanetix.android.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.ContentCategory;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One of the user's journals (code = journal id), shown with the html the service sent for it (journals.json). */
public class Journal extends Record {
	private static final String FILE = "journals.json";

	public Journal(int id, ContentCategory category, String title, int time) {
		this(id, category, title, (long) time);
	}

	public Journal(int id, ContentCategory category, String title, long time) {
		super(id, category);
		this.title = title;
		this.time = time;
	}

	protected Journal(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
		public Journal createFromParcel(Parcel in) {
			return new Journal(in);
		}

		public Journal[] newArray(int size) {
			return new Journal[size];
		}
	};

	@Override
	public String getHtml(Context context) {
		// Reads and parses the whole file on every call. An unknown id, or the empty list before
		// any store, gives null.
		JSONArray all = stored(context);
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("id") == id)
				return all.optJSONObject(i).optString("html");
		return null;
	}

	private static File file(Context context) {
		return new File(UBActivity.getAppPrivateDataDir(context) + FILE);
	}

	/** The user's journals as last received: [{"id","title","html"}], empty before the first. */
	public static JSONArray stored(Context context) {
		// A missing or unreadable file, or text that is not a JSON array, yields an empty array
		// instead of an error.
		try {
			return new JSONArray(new String(Files.readAllBytes(file(context).toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	/** Keeps the journals list if it is one; false if not. */
	public static boolean store(Context context, String json) {
		if (json == null)
			return false;
		try {
			// Parsed only as a check; the caller's string is written unchanged and replaces the
			// previous file.
			new JSONArray(json);
			Files.write(file(context).toPath(), json.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException | JSONException e) {
			Log.e(TAG, "journals not kept: " + e);
			return false;
		}
	}
}
