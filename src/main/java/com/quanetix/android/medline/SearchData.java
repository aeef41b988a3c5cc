package com.quanetix.android.medline;

/** Shell until [MEDLINE] fills it. */
public class SearchData extends MedlineDBSavable {
	public SearchData(String arg0, long arg1, int arg2, String arg3) throws java.text.ParseException {
		throw new UnsupportedOperationException("gap");
	}
}
