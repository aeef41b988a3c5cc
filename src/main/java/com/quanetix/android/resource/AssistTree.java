package com.quanetix.android.resource;

/** One assist tree of a record: where its page lives (path) and how it is listed. */
public class AssistTree {
	private final int id;
	private final String path;
	private final String type;
	private final String displayName;
	private final boolean inBeta;
	private final int position;

	public AssistTree(int id, String path, String type, String displayName, boolean inBeta, int position) {
		this.id = id;
		this.path = path;
		this.type = type;
		this.displayName = displayName;
		this.inBeta = inBeta;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isInBeta() {
		return inBeta;
	}

	public int getPosition() {
		return position;
	}
}
