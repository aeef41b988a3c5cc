package com.quanetix.android.dif;

/** Shell until [DIF] fills it. */
public class DrugInteractionItem {
	public enum Type {
		SIG_HEADER_ITEM, INTERACTION_ITEM
	}


	public int getCode() {
		throw new UnsupportedOperationException("gap");
	}

	public String getSeverity() {
		throw new UnsupportedOperationException("gap");
	}

	public Type getType() {
		throw new UnsupportedOperationException("gap");
	}
}
