// Stand-in for androidx SwipeRefreshLayout: a FrameLayout around one child that shows a spinner
// while refreshing; pulling down from the top of the child asks its listener to refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private final ProgressBar spinner;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinner = new ProgressBar(context);
		spinner.setVisibility(GONE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void setRefreshing(boolean refreshing) {
		spinner.setVisibility(refreshing ? VISIBLE : GONE);
		if (refreshing)
			spinner.bringToFront();
	}

	public boolean isRefreshing() {
		return spinner.getVisibility() == VISIBLE;
	}

	private float downY = -1;

	/** Follows a gesture; true once it has pulled down far enough from the top to refresh. */
	private boolean track(MotionEvent ev) {
		View child = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = child != null && child.canScrollVertically(-1) ? -1 : ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !isRefreshing() && ev.getY() - downY > getHeight() / 4f) {
				downY = -1;
				setRefreshing(true);
				if (listener != null)
					listener.onRefresh();
				return true;
			}
			break;
		default:
			downY = -1;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}
}
