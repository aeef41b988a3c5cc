package com.quanetix.android.resource;

import android.content.Context;
import android.net.Uri;

import com.quanetix.android.UBActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A BDL resource: a ZIP of the files that records show (images, PDF, CAD, audio, video). Record
 * links name a file as bundle://&lt;resource id&gt;/&lt;path in the ZIP&gt;.
 */
public class ResourceBundle {
	public static final String SCHEME = "bundle";

	/** A file written out of the bundle. */
	public static class BundleFile {
		private final File file;

		BundleFile(File file) {
			this.file = file;
		}

		public File getImageFile() {
			return file;
		}
	}

	private final int id;
	private final byte[] zip;

	private ResourceBundle(int id, byte[] zip) {
		this.id = id;
		this.zip = zip;
	}

	/** The bundle of resource id; an empty one when resources.db has no BDL resource with that id. */
	public static ResourceBundle getResourceBundle(Context context, int resourceId) {
		ResourceRec rec = ResourceDB.getResourceDB(context).getResourceByID(context, resourceId);
		return new ResourceBundle(resourceId, rec != null && "BDL".equals(rec.getType()) ? rec.getBlob() : null);
	}

	/**
	 * Writes the ZIP entry out as bundle_&lt;id&gt;/&lt;fileName&gt; in the data directory. The file
	 * is returned either way; what went wrong is added to error.
	 */
	public BundleFile createImage(Context context, String entry, String extCode, String fileName, StringBuilder error) {
		File file = new File(UBActivity.getAppPrivateDataDir(context) + "bundle_" + id, new File(fileName).getName());
		if (zip == null) {
			error.append("no bundle ").append(id);
			return new BundleFile(file);
		}
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(entry)) {
					file.getParentFile().mkdirs();
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return new BundleFile(file);
				}
			}
			error.append("not in bundle ").append(id).append(": ").append(entry);
		} catch (IOException e) {
			error.append(e.getMessage());
		}
		return new BundleFile(file);
	}

	/** The file a bundle link names, written out; null when it can't be had. */
	public static File fileOf(Context context, String url) {
		Uri uri = Uri.parse(url);
		String entry = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
		StringBuilder error = new StringBuilder();
		try {
			File file = getResourceBundle(context, Integer.parseInt(uri.getHost())).createImage(context, entry, uri.getHost(), entry, error)
					.getImageFile();
			return error.length() == 0 ? file : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
