package com.quanetix.android.resource;

import android.content.Context;
import java.io.File;

/** Shell until [LINKS] fills it. */
public class ResourceBundle {
	/** A file written out of the bundle. */
	public static class BundleFile {
		public File getImageFile() {
		throw new UnsupportedOperationException("gap");
		}
	}


	public static ResourceBundle getResourceBundle(Context context, int resourceId) {
		throw new UnsupportedOperationException("gap");
	}

	public BundleFile createImage(Context context, String name, String extCode, String title, StringBuilder error) {
		throw new UnsupportedOperationException("gap");
	}
}
