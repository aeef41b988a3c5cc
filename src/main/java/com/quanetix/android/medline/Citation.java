package com.quanetix.android.medline;

import org.json.JSONObject;

/** Shell until [MEDLINE] fills it. */
public class Citation extends MedlineDBSavable {
	public Citation(JSONObject arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public Citation(String arg0) throws java.text.ParseException {
		throw new UnsupportedOperationException("gap");
	}

	public Citation(int arg0, String arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public String getPMID() {
		throw new UnsupportedOperationException("gap");
	}

	public void setTime(long arg0) {
		throw new UnsupportedOperationException("gap");
	}
}
