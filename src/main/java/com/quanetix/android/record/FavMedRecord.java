package com.quanetix.android.record;

import android.content.Context;
import com.quanetix.android.medline.MedlineDBSavable;
import com.quanetix.android.savables.SavedItem;

/** A saved item that is either a content record or a MEDLINE savable (citation or search). */
public class FavMedRecord extends SavedItem {
	private final Record record;
	private final MedlineDBSavable savable;
	private final String title;
	private String tags = "";
	private boolean pinned;

	public FavMedRecord(Context context, Record record) {
		this.record = record;
		this.savable = null;
		this.title = record.getTitle(context);
	}

	public FavMedRecord(Context context, MedlineDBSavable savable) {
		this.record = null;
		this.savable = savable;
		this.title = savable.getDisplayString();
	}

	public MedlineDBSavable getMedlineSavable() {
		return savable;
	}

	public Record getRecord() {
		return record;
	}

	public Savable getSavable() {
		return record != null ? record : savable;
	}

	@Override
	public String getTitle() {
		return title == null ? "" : title;
	}

	/** The tags other than the pin, comma separated. */
	@Override
	public String getDetail() {
		return tags;
	}

	public boolean isPinned() {
		return pinned;
	}

	void setTags(String tags, boolean pinned) {
		this.tags = tags == null ? "" : tags;
		this.pinned = pinned;
	}

	/** Opens the record at this anchor (no effect on a MEDLINE item). */
	public void setAnchor(String anchor) {
		if (record != null)
			record.setAnchor(anchor);
	}
}
