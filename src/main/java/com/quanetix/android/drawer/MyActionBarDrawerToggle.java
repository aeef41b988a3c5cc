package com.quanetix.android.drawer;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.view.BadgeDrawerToggle;

/** The drawer toggle with the accessibility texts for the open and closed drawer. */
public class MyActionBarDrawerToggle extends BadgeDrawerToggle {
	private static final long serialVersionUID = 1L;

	public MyActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes) {
		super(activity, drawerLayout, drawerImageRes);
		drawerLayout.setContentDescription(activity.getString(closeDescRes));
	}
}
