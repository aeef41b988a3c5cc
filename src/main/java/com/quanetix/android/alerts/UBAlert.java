package com.quanetix.android.alerts;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

/** Shell until [GRASP] fills it. */
public class UBAlert {
	public enum AlertType {
		doc, external_web, none, product, urgent_doc
	}

	public UBAlert(ContentValues fields) {
		throw new UnsupportedOperationException("gap");
	}

	public UBAlert(Cursor arg0) {
		throw new UnsupportedOperationException("gap");
	}

	public static ContentValues createFieldMap(int arg0, int arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, boolean arg8, int arg9, String arg10) {
		throw new UnsupportedOperationException("gap");
	}

	public int getAlertTypeDescription(Activity arg0, Object arg1, boolean arg2) {
		throw new UnsupportedOperationException("gap");
	}

	public ContentValues getContentValues() {
		throw new UnsupportedOperationException("gap");
	}

	public static String getTableCreateStr() {
		throw new UnsupportedOperationException("gap");
	}

	public AlertType getType() {
		throw new UnsupportedOperationException("gap");
	}

	public static String getWhereTypeName() {
		throw new UnsupportedOperationException("gap");
	}

	public static String getWhereTypeName(int arg0, int arg1) {
		throw new UnsupportedOperationException("gap");
	}
}
