// Stand-in for androidx SwipeRefreshLayout: a FrameLayout around one child that shows a spinner
// while refreshing; a pull on the child (or a call to pull()) asks its listener to refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

	/** The user's pull-down gesture. */
	public void pull() {
		setRefreshing(true);
		if (listener != null)
			listener.onRefresh();
	}
}
