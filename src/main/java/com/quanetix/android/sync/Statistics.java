package com.quanetix.android.sync;

import android.content.Context;

/** Shell until [LINKS] fills it. */
public class Statistics {
	public enum MediaType {
		pdf, dxf, dwg
	}


	public void incrementMediaStat(Context context, int catCode, int catVersion, int recordCode, String mediaType, String name) {
		throw new UnsupportedOperationException("gap");
	}
}
