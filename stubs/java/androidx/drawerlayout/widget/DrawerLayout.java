// Stand-in for androidx DrawerLayout: a FrameLayout whose first child is the content and whose
// second child is the drawer, shown over the content when opened and hidden when closed.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	private final List<DrawerListener> listeners = new ArrayList<>();
	private int lockMode = LOCK_MODE_UNLOCKED;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View drawer = getDrawer();
		if (drawer != null)
			drawer.setVisibility(GONE);
	}

	private View getDrawer() {
		// The drawer is taken to be the second child; androidx picks drawers by their
		// layout_gravity.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public void addDrawerListener(DrawerListener listener) {
		listeners.add(listener);
	}

	public void removeDrawerListener(DrawerListener listener) {
		listeners.remove(listener);
	}

	public void setDrawerLockMode(int mode) {
		lockMode = mode;
		if (mode == LOCK_MODE_LOCKED_CLOSED)
			closeDrawers();
		else if (mode == LOCK_MODE_LOCKED_OPEN)
			openDrawer(getDrawer());
	}

	public int getDrawerLockMode() {
		return lockMode;
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	/**
	 * Unlike androidx, which lets the app open a drawer locked closed, this refuses. It also skips
	 * animation and never calls onDrawerSlide or onDrawerStateChanged.
	 */
	public void openDrawer(View drawer) {
		if (drawer == null || isDrawerOpen(drawer) || lockMode == LOCK_MODE_LOCKED_CLOSED)
			return;
		drawer.setVisibility(VISIBLE);
		drawer.bringToFront();
		for (DrawerListener l : new ArrayList<>(listeners))
			l.onDrawerOpened(drawer);
	}

	public void closeDrawer(View drawer) {
		if (!isDrawerOpen(drawer) || lockMode == LOCK_MODE_LOCKED_OPEN)
			return;
		drawer.setVisibility(GONE);
		for (DrawerListener l : new ArrayList<>(listeners))
			l.onDrawerClosed(drawer);
	}

	public void closeDrawers() {
		closeDrawer(getDrawer());
	}
}
