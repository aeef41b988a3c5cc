// Stand-in for androidx FragmentActivity: the platform Activity with the support fragment manager wrapped around its own.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
