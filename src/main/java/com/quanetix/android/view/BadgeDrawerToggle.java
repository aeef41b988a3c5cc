package com.quanetix.android.view;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.Serializable;

/**
 * Ties the action bar's home button to the drawer: the button shows the drawer icon and opens or
 * closes the drawer.
 */
public class BadgeDrawerToggle implements DrawerLayout.DrawerListener, Serializable {
	private static final long serialVersionUID = 1L;

	private final transient Activity activity;
	private final transient DrawerLayout drawerLayout;
	private final int drawerImageRes;

	public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
	}

	/** Shows the drawer icon on the action bar's home button. */
	public void syncState() {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeAsUpIndicator(drawerImageRes);
		}
	}

	/** Opens or closes the drawer on the home button; true when the item was the home button. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home || drawerLayout.getChildCount() < 2)
			return false;
		View drawer = drawerLayout.getChildAt(1);
		if (drawerLayout.isDrawerOpen(drawer))
			drawerLayout.closeDrawer(drawer);
		else
			drawerLayout.openDrawer(drawer);
		return true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
