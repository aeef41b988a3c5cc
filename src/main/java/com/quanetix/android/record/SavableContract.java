package com.quanetix.android.record;

/** The kinds of MEDLINE items that can be saved as favorites. */
public class SavableContract {
	public enum SavableType {
		citation, search
	}
}
