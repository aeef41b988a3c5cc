package com.quanetix.android.notes;

import android.content.Context;

import com.quanetix.android.medline.Citation;
import com.quanetix.android.record.FavMedRecord;
import com.quanetix.android.record.Record;
import com.quanetix.android.record.RecordUrl;
import com.quanetix.android.savables.SavedItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A user's note on a record (type FTD) or a MEDLINE item. Its sync value (getID) is
 * "key|yyyy-MM-dd HH:mm:ss|title|text" with the key TYPE-catcode-code and the date in UTC.
 */
public class Note extends SavedItem {
	static final String RECORD = "FTD";

	int dbId;
	String type = RECORD;
	int catCode;
	int code = -1;
	String title = "";
	String text = "";
	long time;

	public Note() {
	}

	Note(int dbId, String type, int catCode, int code, String title, String text, long time) {
		this.dbId = dbId;
		this.type = type;
		this.catCode = catCode;
		this.code = code;
		this.title = title == null ? "" : title;
		this.text = text == null ? "" : text;
		this.time = time;
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** A note as the server sends it: type, catcode, code, date, title, text. */
	public static Note toNote(JSONObject json) throws ParseException {
		return new Note(0, json.optString("type", RECORD), json.optInt("catcode"), json.optInt("code", -1),
				json.optString("title"), json.optString("text"), dateFormat().parse(json.optString("date")).getTime());
	}

	public String getID() {
		return type + "-" + catCode + "-" + code + "|" + dateFormat().format(new Date(time)) + "|" + title + "|" + text;
	}

	public int getCode() {
		return code;
	}

	public int getDBID() {
		return dbId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDetail() {
		return text;
	}

	/** Sets what the note is on and says, dated now. */
	void set(Record record, Context context, String text) {
		record.getCategory(context);
		catCode = record.getCatCode();
		code = record.id;
		title = record.getTitle(context);
		this.text = text;
		time = System.currentTimeMillis();
	}

	/** The item the note is on, to open it. */
	public FavMedRecord toFavMedRec(Context context) {
		if (RECORD.equals(type))
			return new FavMedRecord(context, Record.createRecord(context, new RecordUrl(catCode, code, 0, null).toString(), null, title, time));
		return new FavMedRecord(context, new Citation(code, title));
	}
}
