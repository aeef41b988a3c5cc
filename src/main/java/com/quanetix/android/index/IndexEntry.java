package com.quanetix.android.index;

import com.quanetix.android.record.RecordUrl;

/**
 * One row of an index: a record (id = record code) or, when it is a sub-index, a node whose
 * children form the next level (id = node id). An id of -1 is the back row of a level.
 */
public class IndexEntry {
	private final String name;
	private final int id;
	private final int page;
	private final int catCode;
	private final boolean subindex;
	private final boolean header;
	private final String url;
	private final String anchor;
	private final String path;
	private final int indexNum;
	private String searchString;

	public IndexEntry(String name, int id, int page, int catCode, boolean subindex, boolean header,
			String url, String anchor, String path, int indexNum, String searchString) {
		this.name = name;
		this.id = id;
		this.page = page;
		this.catCode = catCode;
		this.subindex = subindex;
		this.header = header;
		this.url = url;
		this.anchor = anchor;
		this.path = path;
		this.indexNum = indexNum;
		this.searchString = searchString;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getPage() {
		return page;
	}

	public int getCatCode() {
		return catCode;
	}

	public boolean isSubindex() {
		return subindex;
	}

	public boolean isHeader() {
		return header;
	}

	/** The path of node names down to this entry, e.g. "Drugs/Antibiotics". */
	public String getPath() {
		return path;
	}

	public int getIndexNum() {
		return indexNum;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/** The record link of the entry: its own URL, else viewdb://catcode?id=code[&page=n][#anchor]. */
	public String getUrl() {
		return url != null ? url : new RecordUrl(catCode, id, page, anchor).toString();
	}

	@Override
	public String toString() {
		return name;
	}
}
