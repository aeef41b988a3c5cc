package com.quanetix.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanetix.android.search.SearchFragment;
import com.quanetix.android.utility.PropsLoader;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/** Base application for Unbound apps. */
public class UBAndroid extends Application {
	public static final String TAG = "GoogleAnalytics";
	public static final int BUILD_NUM = 717;

	private static CookieManager sCookieManager;

	private static FirebaseAnalytics firebaseAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (sCookieManager == null) {
			// A null store selects the default in-memory cookie store. Installing it as the
			// process-wide default lets URL connections send back cookies they received. The null
			// check stops a repeated onCreate from replacing the handler and losing stored
			// cookies.
			sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(sCookieManager);
		}
	}

	public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
		// Created once on first use and cached for the whole process.
		if (UBAndroid.firebaseAnalytics == null) {
			UBAndroid.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
		return UBAndroid.firebaseAnalytics;
	}

	/**
	 * Simple 1:1 mapping of views & params for FB analytics
	 * 
	 * Note: Firebase restrictions regarding naming - names must be UNDER 40 chars long
	 */
	public enum AnalyticsView {
		account_enter,
		alertcenter_view,
		alertdismissal,
		alerttapped,
		app_skills,
		category_view,
		crosslink_click,
		drugeffects_view,
		druginteractions_view,
		drugselection_view,
		favorites_view,
		foryou_view,
		glimpse_view,
		grasp,
		grasp_view,
		home_view,
		iap_trial,
		iap_view,
		image_expand,
		in_app_billing,
		in_app_webview,
		index_view,
		journals_view,
		medline_share,
		medline_view,
		navigation,
		note_created,
		notes_view,
		onboarding,
		recents_view,
		record_icons,
		related_products_click,
		related_products_learnmore,
		review_prompt_ask,
		screen_view,
		search_fulltext,
		search_index,
		search_prime_pubmed,
		settings,
		settings_open,
		topic_view
	}


	/**
	 * Firebase/Google Analytics logger
	 * 
	 * @param view - a statement about the view where the event occurred
	 * @param user_action - any 1:1 user action of interest
	 * @param value - any value of interest
	 * @param screen - the title of the screen from which this event originated
	 * @param label - frequently null or use it as a description for the event
	 */
	public void logFirebaseAnalyticsEvent(AnalyticsView view, String user_action, String value, String screen, String label) {

		String viewName = view.name();
		// Null inputs fall back to "action" and "displayed", so each event carries exactly one
		// parameter pair.
		String actionName = user_action == null ? "action" : user_action;
		String valueName = value == null ? "displayed" : value;

		logFBEvent( viewName, new String[]{actionName}, new String[]{valueName}, screen, label);
	}

	/**
	 * Firebase/Google Analytics logger
	 * 
	 * @param view - a statement about the view where the event occurred
	 * @param user_actions - the user actions of interest
	 * @param values - the values of interest for each corresponding user action
	 * @param screen - the title of the screen from which this event originated
	 * @param label - frequently null or use it as a description for the event
	 */
	public void logFirebaseAnalyticsEventMultiParam(AnalyticsView view, String[] user_actions, String[] values, String screen, String label) {

		String viewName = view.name();
		// user_actions and values pair up by index, and values must be at least as long as
		// user_actions.
		logFBEvent( viewName, user_actions, values, screen, label);
	}

	/**
	 * Firebase/Google Analytics logger.
	 * 
	 * @param viewName A statement about the view where the event occurred
	 * @param actionName Any 1:1 user action of interest
	 * @param value Any value of interest
	 * @param screen The title of the screen from which this event originated
	 * @param label Frequently null or use it as a description for the event
	 */
	public void logFirebaseAnalyticsCustomEvent(String viewName, String actionName, String value, String screen, String label) {

		// A null value is logged as an empty string.
		logFBEvent( viewName, new String[]{actionName}, new String[]{value}, screen, label);
	}

	/**
	 * Firebase/Google Analytics logger
	 * 
	 * @param viewName a statement about the view, or event, where the event occurred
	 * @param actionNames the name or names of any user actions or events of interest
	 * @param actionValues any values of interest for each corresponding actionName
	 * @param screen the title of the screen from which this event originated
	 * @param label frequently null or use it as a description for the event
	 */
	private void logFBEvent(String viewName, String[] actionNames, String[] actionValues, String screen, String label) {

		Context context = getApplicationContext();
		FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(context);

		Bundle bundle = new Bundle();
		bundle.putString("view", viewName); 

		int index = 0;
		String params = "";
		for (String param_key : actionNames) {
			// Values are read in step with names, so actionValues must be at least as long as
			// actionNames or this throws. Extra values are ignored. A null or empty key skips its
			// pair but still uses up its value, which keeps later pairs aligned.
			String param_value = actionValues[index++];
			if (param_key != null && (!param_key.isEmpty())) {
				if (param_value == null) {
					param_value = "";
				}
				bundle.putString(param_key , param_value);	
				params += "["+ param_key +":"+ param_value +"]";
			}
		}   	
		bundle.putString("screen", screen); 			// the title of the screen from which this event originated
		// With no label, the collected pairs become the label. For example, names {"tap","mode"}
		// with values {"x", null} give "[tap:x][mode:]".
		if (label == null) {
			label = params;
		}
		bundle.putString("label", label); 

		String loginType = PropsLoader.getProperties( context ).loginTypeForAnalytics();
		bundle.putString("logintype", loginType);

		// viewName is the Firebase event name, so it must follow Firebase event naming rules,
		// including the length limit noted on AnalyticsView.
		firebaseAnalytics.logEvent(viewName, bundle);

		Log.i( TAG, "FBEvent:    " +  viewName );
		Log.i( TAG, " params:    " + params );
		Log.i( TAG, " screen:    " + screen);
		Log.i( TAG, " label:     [" + label + "]");
		Log.i( TAG, " login:     " + loginType);

	}





	// The tag used to identify the search fragment
	public final String SEARCH_FRAG_TAG = "search_fragment_tag";

	
	// Saved state given to a newly created search fragment when no search term is passed.
	private Fragment.SavedState searchFragSavedState = null;

	public SearchFragment addSearchFragment(int containerViewId, FragmentManager fragMan, String searchTerm){
		SearchFragment searchFragment;
		Fragment existingFragment = fragMan.findFragmentByTag(SEARCH_FRAG_TAG);
		if (existingFragment == null) {
			// create the fragment and add it to the container
			searchFragment = SearchFragment.newInstance(searchTerm);
			// A saved state is restored only when no search term is given, so an explicit term
			// always starts a fresh search view.
			if (searchFragSavedState != null && searchTerm == null) {
				searchFragment.setInitialSavedState( searchFragSavedState );
			}
			// commit() only schedules the add. The fragment is attached later, on the main thread.
			fragMan.beginTransaction().add(containerViewId, searchFragment, SEARCH_FRAG_TAG).commit();
		} else {
			// if it exists, just return it
			searchFragment = (SearchFragment) existingFragment;
		}	
		return searchFragment;
	}



	/**
	 * Saves the state of the search view in case it needs to be recreated.
	 * 
	 * @param savedState
	 */
	public void setSearchFragSavedState(Fragment.SavedState savedState) {
		searchFragSavedState = savedState;
	}


	/**
	 * Removes the search view fragment, if it exists.
	 * 
	 * @param fragMan
	 */
	public void removeSearchFragment(FragmentManager fragMan) {
		Fragment searchFragment = fragMan.findFragmentByTag(SEARCH_FRAG_TAG);
		if (searchFragment != null) { 
			fragMan.beginTransaction().remove(searchFragment).commit();
		}
	}



}
