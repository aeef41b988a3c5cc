/*
 * Holds one literature citation keyed by its PMID, which can travel in a Parcel and be saved as a
 * favorite. It is built from a server JSON object, from a link whose trailing number is the PMID,
 * or from a PMID and a title. Only the JSON form fills authors, source, year and abstract; the
 * other forms leave them empty.
 */
package com.quanetix.android.medline;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.category.MedlineCategory;
import com.quanetix.android.record.SavableContract;

import org.json.JSONObject;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A literature citation by its PMID; saved under the key MLU-364-pmid. */
public class Citation extends MedlineDBSavable {
	/**
	 * Captures the last run of digits that is followed only by non-digits up to the end:
	 * "id/77/view" gives 77, and "a12b34" gives 34.
	 */
	private static final Pattern LAST_NUMBER = Pattern.compile("(\\d+)\\D*$");

	private final String pmid;
	String authors = "", source = "", year = "", abstractText = "";

	/** A citation as the server sends it: pmid (or code), title, authors, source, year, abstract. */
	public Citation(JSONObject o) {
		// Falls back to code when pmid is absent, and to an empty string when both are; optString
		// likewise gives empty strings for missing fields.
		pmid = o.optString("pmid", o.optString("code"));
		title = o.optString("title");
		authors = o.optString("authors");
		source = o.optString("source");
		year = o.optString("year");
		abstractText = o.optString("abstract");
	}

	/** The citation a record's link names: the link ends with the PMID (e.g. medline:31000101). */
	public Citation(String link) throws ParseException {
		Matcher m = LAST_NUMBER.matcher(link == null ? "" : link);
		if (!m.find())
			throw new ParseException("no PMID in " + link, 0);
		pmid = m.group(1);
	}

	public Citation(int pmid, String title) {
		this.pmid = String.valueOf(pmid);
		this.title = title;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; title and time are
	 * inherited fields.
	 */
	private Citation(Parcel in) {
		pmid = in.readString();
		title = in.readString();
		time = in.readLong();
		authors = in.readString();
		source = in.readString();
		year = in.readString();
		abstractText = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pmid);
		dest.writeString(title);
		dest.writeLong(time);
		dest.writeString(authors);
		dest.writeString(source);
		dest.writeString(year);
		dest.writeString(abstractText);
	}

	public static final Parcelable.Creator<Citation> CREATOR = new Parcelable.Creator<Citation>() {
		public Citation createFromParcel(Parcel in) {
			return new Citation(in);
		}

		public Citation[] newArray(int size) {
			return new Citation[size];
		}
	};

	public String getPMID() {
		return pmid;
	}

	/** Authors, source and year, as one line. */
	public String getDetail() {
		// Each non-empty part after the first is joined with ". ": authors "A", source "S" and
		// year "Y" give "A. S. Y", and empty authors give "S. Y".
		StringBuilder sb = new StringBuilder(authors);
		for (String s : new String[] {source, year})
			if (!s.isEmpty())
				sb.append(sb.length() > 0 ? ". " : "").append(s);
		return sb.toString();
	}

	@Override
	public String getKeyString() {
		return SavableTypeCode.MLU + "-" + MedlineCategory.CAT_CODE + "-" + pmid;
	}

	@Override
	public SavableContract.SavableType getSavableType() {
		return SavableContract.SavableType.citation;
	}

	@Override
	public SavableTypeCode getSavableTypeCode() {
		return SavableTypeCode.MLU;
	}
}
