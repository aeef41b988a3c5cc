package com.quanetix.android.record;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A section of a record (anchor page<num> in its html) and the sections under it. The root, with
 * level -1, holds the record's top-level sections.
 */
public class IndexRecordSection implements Parcelable {
	private final int num;
	private final int level;
	private final String title;
	private final ArrayList<IndexRecordSection> children = new ArrayList<>();

	public IndexRecordSection(int num, int level, String title) {
		this.num = num;
		this.level = level;
		this.title = title;
	}

	protected IndexRecordSection(Parcel in) {
		num = in.readInt();
		level = in.readInt();
		title = in.readString();
		in.readTypedList(children, CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(num);
		dest.writeInt(level);
		dest.writeString(title);
		dest.writeTypedList(children);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<IndexRecordSection> CREATOR = new Parcelable.Creator<IndexRecordSection>() {
		public IndexRecordSection createFromParcel(Parcel in) {
			return new IndexRecordSection(in);
		}

		public IndexRecordSection[] newArray(int size) {
			return new IndexRecordSection[size];
		}
	};

	/** Builds the tree from sections in document order, each under the last one of a lower level. */
	public static IndexRecordSection buildTree(ArrayList<IndexRecordSection> sections) {
		IndexRecordSection root = new IndexRecordSection(-1, -1, null);
		ArrayList<IndexRecordSection> path = new ArrayList<>();
		path.add(root);
		for (IndexRecordSection s : sections) {
			while (path.get(path.size() - 1).level >= s.level)
				path.remove(path.size() - 1);
			path.get(path.size() - 1).children.add(s);
			path.add(s);
		}
		return root;
	}

	/** Every section below this one, in document order. */
	public ArrayList<IndexRecordSection> flatten() {
		ArrayList<IndexRecordSection> list = new ArrayList<>();
		for (IndexRecordSection child : children) {
			list.add(child);
			list.addAll(child.flatten());
		}
		return list;
	}

	public int getNumSections() {
		return flatten().size();
	}

	public int getNum() {
		return num;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	/** The anchor of the section in the record's html. */
	public String getAnchor() {
		return "page" + num;
	}
}
