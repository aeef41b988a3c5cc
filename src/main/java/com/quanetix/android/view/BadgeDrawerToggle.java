package com.quanetix.android.view;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quanetix.android.R;
import com.quanetix.android.alerts.UBAlertsDB;

import java.io.Serializable;

/**
 * Ties the action bar's home button to the drawer: the button shows the drawer icon and opens or
 * closes the drawer. A badge on the icon counts the current alerts.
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

	/** Shows the drawer icon on the action bar's home button, with the number of current alerts in a red circle. */
	public void syncState() {
		ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			int count = UBAlertsDB.getInstance(activity).getNumAlerts();
			if (count == 0) {
				bar.setHomeAsUpIndicator(drawerImageRes);
				bar.setHomeActionContentDescription(null);
				return;
			}
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), drawerImageRes).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(icon);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			float r = icon.getWidth() / 4f;
			paint.setColor(Color.RED);
			canvas.drawCircle(icon.getWidth() - r, r, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(r * 1.5f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(count), icon.getWidth() - r, r * 1.5f, paint);
			bar.setHomeAsUpIndicator(new BitmapDrawable(activity.getResources(), icon));
			bar.setHomeActionContentDescription(activity.getString(R.string.alerts_badge, count));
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
