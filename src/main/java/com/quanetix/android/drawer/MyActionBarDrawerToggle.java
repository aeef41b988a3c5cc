package com.quanetix.android.drawer;

import android.app.Activity;
import android.app.Application;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.view.BadgeDrawerToggle;

/** The drawer toggle with the accessibility texts for the open and closed drawer. */
public class MyActionBarDrawerToggle extends BadgeDrawerToggle {
	private static final long serialVersionUID = 1L;

	private final transient Application application;

	public MyActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes) {
		super(activity, drawerLayout, drawerImageRes);
		drawerLayout.setContentDescription(activity.getString(closeDescRes));
		application = activity.getApplication();
	}

	/** The application of the activity the toggle was made with. */
	public Application getApplication() {
		return application;
	}
}
