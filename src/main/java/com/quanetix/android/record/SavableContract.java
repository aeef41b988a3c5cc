package com.quanetix.android.record;

/** Shell until [SAVED] fills it. */
public class SavableContract {
	public enum SavableType {
		citation, search
	}
}
