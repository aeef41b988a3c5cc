package com.quanetix.android.dif;

/** A drug of the drug interaction category: its code, name and class. */
public class Drug {
	private final int code;
	private final String name;
	private final String drugClass;

	public Drug(int code, String name, String drugClass) {
		this.code = code;
		this.name = name;
		this.drugClass = drugClass;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDrugClass() {
		return drugClass;
	}
}
