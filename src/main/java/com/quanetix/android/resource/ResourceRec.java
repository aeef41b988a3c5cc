/*
 * Holds one resources row in final fields, with the blob also readable as UTF-8 text.
 */
package com.quanetix.android.resource;

import java.nio.charset.StandardCharsets;

/** One row of resources.db. */
public class ResourceRec {
	private final int id;
	private final String type;
	private final String extra;
	private final byte[] blob;

	public ResourceRec(int id, String type, String extra, byte[] blob) {
		this.id = id;
		this.type = type;
		this.extra = extra;
		this.blob = blob;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getExtra() {
		return extra;
	}

	public byte[] getBlob() {
		return blob;
	}

	public String getBlobAsString() {
		// A null blob gives null, not an empty string; the bytes are decoded again as UTF-8 on
		// each call.
		return blob == null ? null : new String(blob, StandardCharsets.UTF_8);
	}
}
