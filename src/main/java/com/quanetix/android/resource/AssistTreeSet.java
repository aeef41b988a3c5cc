/*
 * Holds a display name with its list of assist trees.
 */
package com.quanetix.android.resource;

import java.util.ArrayList;

/** A named group of assist trees. */
public class AssistTreeSet {
	private final String displayName;
	private final ArrayList<AssistTree> trees;

	public AssistTreeSet(String displayName, ArrayList<AssistTree> trees) {
		this.displayName = displayName;
		// A null list becomes an empty one, so getTrees never returns null; a given list is kept
		// as the same object, not copied.
		this.trees = trees == null ? new ArrayList<AssistTree>() : trees;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<AssistTree> getTrees() {
		return trees;
	}
}
