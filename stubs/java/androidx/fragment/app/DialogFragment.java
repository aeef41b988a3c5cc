// Stand-in for androidx DialogFragment: the platform DialogFragment, shown through the wrapped fragment manager.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
	public void show(FragmentManager manager, String tag) {
		show(manager.platform(), tag);
	}
}
