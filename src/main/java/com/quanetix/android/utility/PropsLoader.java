/*
 * Loads the app's settings once per process and hands the same object to every caller.
 * getProperties loads the bundled defaults first, then the saved file over them, so saved keys
 * win. Setters change memory only until save writes the whole object back. Typed getters look keys
 * up by Property name, with "" as the default unless one is given, and parse enum values with a
 * fallback when the text is no valid name.
 */
package com.quanetix.android.utility;

import android.content.Context;
import android.util.Log;
import com.quanetix.android.UBActivity;
import com.quanetix.android.savables.FavoritesFilterRecyclerAdapter;
import com.quanetix.android.sync.OnBoardingWebView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The app's settings: one process-wide Properties object saved as ub.properties in the app's data
 * directory, with defaults from the ub.properties asset. Keys are the names of Property.
 */
public class PropsLoader extends Properties {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "ub-props";
	public static final String FILE_NAME = "ub.properties";

	public enum Property {
		base_url, always_live_base_url, creator_id, partner_id, customer_key, profile, superuser,
		sign_in_flag, start_update_in_foreground, interactionskey, grasp_screen_name, grasp_version,
		favorites_sticky_filter, device_id, enable_reordering, has_delete_account, use_your_account, notes
	}

	private static PropsLoader instance;

	private PropsLoader() {
	}

	public static synchronized PropsLoader getProperties(Context context) {
		if (instance == null) {
			PropsLoader p = new PropsLoader();
			try (InputStream in = context.getAssets().open(FILE_NAME)) {
				// A failing asset read is logged, and loading goes on with the saved file alone.
				p.load(in);
			} catch (IOException e) {
				Log.e(TAG, "no default settings: " + e);
			}
			File saved = getFile(context);
			if (saved.exists()) {
				try (InputStream in = new FileInputStream(saved)) {
					// Keys in the saved file replace the asset's: base_url=a in the asset and
					// base_url=b saved gives b.
					p.load(in);
				} catch (IOException e) {
					Log.e(TAG, "can't read " + saved + ": " + e);
				}
			}
			// Set even when both reads failed, so they are not retried until resetInstance.
			instance = p;
		}
		return instance;
	}

	public static synchronized void resetInstance() {
		// The next getProperties reads from disk again; changes never saved are lost.
		instance = null;
	}

	private static File getFile(Context context) {
		return new File(UBActivity.getAppPrivateDataDir(context) + FILE_NAME);
	}

	public synchronized void save(Context context) {
		try (OutputStream out = new FileOutputStream(getFile(context))) {
			// Writes every key held, asset defaults included, replacing the file.
			store(out, null);
		} catch (IOException e) {
			Log.e(TAG, "can't save settings: " + e);
		}
	}

	public String getProperty(Property key, String defaultValue) {
		return getProperty(key.name(), defaultValue);
	}

	public String getProperty(Property key) {
		return getProperty(key.name(), "");
	}

	public void setProperty(Property key, String value) {
		setProperty(key.name(), value);
	}

	public Object remove(Property key) {
		return remove(key.name());
	}

	public static String getCreatorId(Context context) {
		return getProperties(context).getProperty(Property.creator_id);
	}

	public String getBaseUrl(Context context) {
		return getProperty(Property.base_url);
	}

	public String getAlwaysLiveBaseUrl(Context context) {
		// Falls back to base_url when always_live_base_url is absent.
		return getProperty(Property.always_live_base_url, getBaseUrl(context));
	}

	public String getCustomerKey() {
		return getProperty(Property.customer_key);
	}

	public String getSuperUser() {
		return getProperty(Property.superuser, "false");
	}

	public String getProfile() {
		return getProperty(Property.profile);
	}

	public OnBoardingWebView.SignInFlag getSignInFlag() {
		try {
			// An empty or unknown name throws IllegalArgumentException, which is read as signed
			// out.
			return OnBoardingWebView.SignInFlag.valueOf(getProperty(Property.sign_in_flag));
		} catch (IllegalArgumentException e) {
			return OnBoardingWebView.SignInFlag.signed_out;
		}
	}

	/** How the user is signed in, as analytics reports it. */
	public String loginTypeForAnalytics() {
		return getSignInFlag().name();
	}

	public void setGraspScreenName(String name, Context context) {
		// Saved at once, unlike setProperty.
		setProperty(Property.grasp_screen_name, name);
		save(context);
	}

	public void setGraspVersion(String version, Context context) {
		setProperty(Property.grasp_version, version);
		save(context);
	}

	public FavoritesFilterRecyclerAdapter.FilterType getFavoritesStickyFilter() {
		try {
			// Null when no valid filter is stored.
			return FavoritesFilterRecyclerAdapter.FilterType.valueOf(getProperty(Property.favorites_sticky_filter));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
