package com.quanetix.android.medline;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.record.SavableContract;

import java.text.ParseException;

/**
 * A literature search: its parameters as the server's querymobile ("term=...&st=S", st=C for a search with a
 * feed), which are also its favorite code (saved as MLS-364-params or MLC-364-params).
 */
public class SearchData extends MedlineDBSavable {
	private final String params;
	private final String query;
	private final int start;

	/** The search of the params (they must hold a term), with the result to start at. */
	public SearchData(String params, long time, int start, String title) throws ParseException {
		this.params = params == null ? "" : params;
		this.time = time;
		this.start = start;
		this.title = title;
		query = Uri.parse("?" + this.params).getQueryParameter("term");
		if (query == null || query.trim().isEmpty())
			throw new ParseException("no term in " + params, 0);
	}

	/** A new search for the words; null when there are none. */
	public static SearchData forQuery(String words) {
		try {
			// "-" is encoded too: the favorite key is split at "-"
			return new SearchData("term=" + Uri.encode(words == null ? "" : words.trim()).replace("-", "%2D") + "&st=S", 0, 0, null);
		} catch (ParseException e) {
			return null;
		}
	}

	private SearchData(Parcel in) {
		params = in.readString();
		query = in.readString();
		start = in.readInt();
		title = in.readString();
		time = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(params);
		dest.writeString(query);
		dest.writeInt(start);
		dest.writeString(title);
		dest.writeLong(time);
	}

	public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {
		public SearchData createFromParcel(Parcel in) {
			return new SearchData(in);
		}

		public SearchData[] newArray(int size) {
			return new SearchData[size];
		}
	};

	public String getQuery() {
		return query;
	}

	/** The stand-in query that runs this search. */
	String getSearchQuery() {
		return "cmd=medlsearch&" + params + "&start=" + start;
	}

	@Override
	public String getDisplayString() {
		return title == null || title.isEmpty() ? query : title;
	}

	@Override
	public String getKeyString() {
		return params;
	}

	@Override
	public String getParamsString() {
		return params;
	}

	@Override
	public SavableContract.SavableType getSavableType() {
		return SavableContract.SavableType.search;
	}

	@Override
	public SavableTypeCode getSavableTypeCode() {
		return ("&" + params + "&").contains("&st=C&") ? SavableTypeCode.MLC : SavableTypeCode.MLS;
	}
}
