// Stand-in for androidx ActionBar: hands each call to the platform ActionBar.
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Unlike androidx, where ActionBar is abstract, this is a concrete class that forwards each call
 * to a platform ActionBar.
 */
public class ActionBar {
	private final android.app.ActionBar bar;

	public ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public View getCustomView() {
		return bar.getCustomView();
	}

	public void setCustomView(View view) {
		bar.setCustomView(view);
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		bar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setDisplayShowCustomEnabled(boolean enabled) {
		bar.setDisplayShowCustomEnabled(enabled);
	}

	public void setDisplayShowTitleEnabled(boolean enabled) {
		bar.setDisplayShowTitleEnabled(enabled);
	}

	public void setDisplayShowHomeEnabled(boolean enabled) {
		bar.setDisplayShowHomeEnabled(enabled);
	}

	public void setElevation(float elevation) {
		bar.setElevation(elevation);
	}

	public void setHomeAsUpIndicator(Drawable indicator) {
		bar.setHomeAsUpIndicator(indicator);
	}

	public void setHomeAsUpIndicator(int resId) {
		bar.setHomeAsUpIndicator(resId);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void setIcon(Drawable icon) {
		bar.setIcon(icon);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setTitle(int resId) {
		bar.setTitle(resId);
	}

	public CharSequence getTitle() {
		return bar.getTitle();
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}
}
