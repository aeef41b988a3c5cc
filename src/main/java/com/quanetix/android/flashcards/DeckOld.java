package com.quanetix.android.flashcards;

/** A flash-card deck: its server id and name. */
public class DeckOld {
	private final int id;
	private final String name;

	public DeckOld(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getID() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
