// Stand-in for androidx FragmentTransaction: hands each call to the platform FragmentTransaction.
package androidx.fragment.app;

/**
 * A concrete wrapper that forwards to a platform FragmentTransaction; the androidx one is abstract
 * and takes androidx fragments.
 */
public class FragmentTransaction {
	private final android.app.FragmentTransaction ft;

	FragmentTransaction(android.app.FragmentTransaction ft) {
		this.ft = ft;
	}

	public FragmentTransaction add(int containerViewId, android.app.Fragment fragment, String tag) {
		ft.add(containerViewId, fragment, tag);
		return this;
	}

	public FragmentTransaction add(int containerViewId, android.app.Fragment fragment) {
		ft.add(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction replace(int containerViewId, android.app.Fragment fragment, String tag) {
		ft.replace(containerViewId, fragment, tag);
		return this;
	}

	public FragmentTransaction replace(int containerViewId, android.app.Fragment fragment) {
		ft.replace(containerViewId, fragment);
		return this;
	}

	public FragmentTransaction remove(android.app.Fragment fragment) {
		ft.remove(fragment);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		ft.addToBackStack(name);
		return this;
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit) {
		ft.setCustomAnimations(enter, exit);
		return this;
	}

	public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
		ft.setCustomAnimations(enter, exit, popEnter, popExit);
		return this;
	}

	public int commit() {
		return ft.commit();
	}

	public int commitAllowingStateLoss() {
		return ft.commitAllowingStateLoss();
	}
}
