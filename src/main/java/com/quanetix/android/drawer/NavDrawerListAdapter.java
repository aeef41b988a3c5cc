/*
 * Turns a list of NavDrawerItem, owned by the caller, into drawer rows, each a single TextView
 * made or reused in getView. isEnabled makes header, banner and version rows untappable. getView
 * sets the color, weight, icon, text and size on every call, because a reused view may come from a
 * row of another type and would otherwise keep its look.
 */
package com.quanetix.android.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanetix.android.R;
import com.quanetix.android.UBAndroid;

import java.util.ArrayList;

/** The settings drawer's rows: headers, the app banner and version, and the items with their icons. */
public class NavDrawerListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held as passed in; the adapter's own methods never change it.
	 */
	private final ArrayList<NavDrawerItem> items;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		NavDrawerItem.DrawerType type = items.get(position).getType();
		return type != NavDrawerItem.DrawerType.HEADER && type != NavDrawerItem.DrawerType.TOP_BANNER
				&& type != NavDrawerItem.DrawerType.APP_VERSION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavDrawerItem item = items.get(position);
		// Any reused view that is not a TextView is replaced by a new one.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Turns 12dp into pixels for the screen; at density 2.0 that is 24px, used for the padding
		// and the icon gap.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setCompoundDrawablePadding(pad);
		// Either red flag gives red text; otherwise it is set back to black.
		tv.setTextColor(item.getRedFont() || item.getBoldRedFont() ? Color.RED : Color.BLACK);
		tv.setTypeface(null, item.getBoldRedFont() || item.getType() == NavDrawerItem.DrawerType.HEADER ? Typeface.BOLD : Typeface.NORMAL);
		// A non-positive icon passes 0, which removes any drawable left on a reused view.
		tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon() > 0 ? item.getIcon() : 0, 0, 0, 0);
		switch (item.getType()) {
		case TOP_BANNER:
			tv.setText(R.string.full_name_of_app);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			break;
		case APP_VERSION:
			// The app name, a space, then the build number.
			tv.setText(context.getString(R.string.app_name) + " " + UBAndroid.BUILD_NUM);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			break;
		default:
			// A badged item gets a space and a filled circle after its title.
			tv.setText(item.getHasBadge() ? item.getTitle() + " \u25CF" : item.getTitle());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		return tv;
	}
}
