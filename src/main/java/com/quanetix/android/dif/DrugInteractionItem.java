package com.quanetix.android.dif;

/** A row of the interactions list: a severity header, or an interaction between two drugs. */
public class DrugInteractionItem {
	public enum Type {
		SIG_HEADER_ITEM, INTERACTION_ITEM
	}

	/** Severities from the most significant: major, moderate, minor; "N" is a drug with no interactions. */
	static final String SEVERITIES = "HMLN";

	private final Type type;
	private final String severity;
	private final int code;
	private final String name;
	final int drug1, drug2;
	final String effect;

	DrugInteractionItem(Type type, String severity, int code, String name, int drug1, int drug2, String effect) {
		this.type = type;
		this.severity = severity;
		this.code = code;
		this.name = name;
		this.drug1 = drug1;
		this.drug2 = drug2;
		this.effect = effect;
	}

	/** The interaction's record code; -1 for a header or an "N" row. */
	public int getCode() {
		return code;
	}

	public String getSeverity() {
		return severity;
	}

	public Type getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** The severity's place in SEVERITIES; unknown ones come last. */
	int rank() {
		int r = SEVERITIES.indexOf(severity.toUpperCase());
		return r < 0 ? SEVERITIES.length() : r;
	}
}
