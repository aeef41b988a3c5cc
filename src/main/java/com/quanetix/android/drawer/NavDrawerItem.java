/*
 * Holds one settings-drawer row: a fixed title, icon resource and DrawerType set by the
 * constructor, plus changeable flags for a badge, red or bold-red text, and an optional
 * InAppAction. NavDrawerListAdapter reads these values. TOP_BANNER, HEADER and APP_VERSION rows
 * are disabled and drawn in their own way, and other rows draw their title with a dot when they
 * have a badge.
 */
package com.quanetix.android.drawer;

import com.quanetix.android.billing.InAppAction;

/** One row of the settings drawer: its label, icon and what it does (its type). */
public class NavDrawerItem {
	public enum DrawerType {
		TOP_BANNER, HEADER, UPDATE_APP, IN_APP_ACTION, UPDATE_CONTENT, MANAGE_CONTENT, YOUR_ACCOUNT, ALERTS, ALERT_SETTINGS, GET_SUPPORT,
		GIVE_FEEDBACK, RATE_THIS_APP, SIGN_OUT, RESET_ALERTS, REORDER_RESOURCES, ABOUT_US, UNBOUND_APPS, DELETE_ACCOUNT, APP_VERSION
	}

	private final String title;
	/**
	 * A drawable resource id; the adapter treats 0 or less as no icon.
	 */
	private final int icon;
	private final DrawerType type;
	private boolean hasBadge;
	/**
	 * Turns on both red and bold in the adapter, while redFont alone gives red text of normal
	 * weight.
	 */
	private boolean boldRedFont;
	private boolean redFont;
	private InAppAction inAppAction;

	public NavDrawerItem(String title, int icon, DrawerType type) {
		this.title = title;
		this.icon = icon;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public DrawerType getType() {
		return type;
	}

	public boolean getHasBadge() {
		return hasBadge;
	}

	public void setHasBadge(boolean hasBadge) {
		this.hasBadge = hasBadge;
	}

	public boolean getBoldRedFont() {
		return boldRedFont;
	}

	public void setBoldRedFont(boolean boldRedFont) {
		this.boldRedFont = boldRedFont;
	}

	public boolean getRedFont() {
		return redFont;
	}

	public void setRedFont(boolean redFont) {
		this.redFont = redFont;
	}

	public InAppAction getInAppAction() {
		return inAppAction;
	}

	public void setInAppAction(InAppAction inAppAction) {
		this.inAppAction = inAppAction;
	}
}
