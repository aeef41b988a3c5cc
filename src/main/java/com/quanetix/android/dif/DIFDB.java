package com.quanetix.android.dif;

import java.util.HashSet;

/** Shell until [DIF] fills it. */
public class DIFDB {
	/** Drug codes found to have no interactions. */
	public static final HashSet<Integer> noInteractions = new HashSet<>();
}
