// Stand-in for androidx FragmentManager: hands each call to the platform FragmentManager.
package androidx.fragment.app;

/**
 * Unlike androidx, this wraps the platform FragmentManager, so it works with platform fragments.
 */
public class FragmentManager {
	public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

	private final android.app.FragmentManager fm;

	public FragmentManager(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	android.app.FragmentManager platform() {
		return fm;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(fm.beginTransaction());
	}

	public Fragment findFragmentByTag(String tag) {
		return (Fragment) fm.findFragmentByTag(tag);
	}

	public void popBackStack(String name, int flags) {
		fm.popBackStack(name, flags);
	}

	public Fragment.SavedState saveFragmentInstanceState(android.app.Fragment f) {
		return fm.saveFragmentInstanceState(f);
	}

	public boolean executePendingTransactions() {
		return fm.executePendingTransactions();
	}
}
