// Stand-in for androidx Fragment: the platform Fragment (SavedState, setInitialSavedState and getActivity come from it).
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
	public FragmentManager getParentFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}
}
