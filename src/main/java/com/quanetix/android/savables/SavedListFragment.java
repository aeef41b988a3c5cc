package com.quanetix.android.savables;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quanetix.android.R;

import java.util.List;

/**
 * A list of saved items (layout saved_list) whose taps go to the activity's OnSavedItemClickListener.
 * Subclasses load the items and show the bar (filter, search) or the clear button they use.
 */
public abstract class SavedListFragment extends Fragment implements Updatable {
	protected SavedItemAdapter adapter;
	protected View root;

	protected abstract List<? extends SavedItem> load(Context context);

	/** Shows the views this list uses. */
	protected abstract void setUp(View root);

	/** Whether rows get pin, tag and remove buttons. */
	protected boolean hasActions() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.saved_list, container, false);
		OnSavedItemClickListener listener = (OnSavedItemClickListener) getActivity();
		adapter = new SavedItemAdapter(getActivity(), hasActions() ? listener : null);
		ListView list = root.findViewById(R.id.saved_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((p, v, position, id) -> listener.onSavedItemClick(adapter.getItem(position)));
		list.setOnItemLongClickListener((p, v, position, id) -> {
			listener.onSavedItemLongClick(adapter.getItem(position));
			return true;
		});
		root.findViewById(R.id.saved_list_filter).setOnClickListener(v -> ((SavedItemFragmentListener) getActivity()).onFilterClick());
		setUp(root);
		update(false);
		return root;
	}

	@Override
	public void update(boolean refresh) {
		if (adapter == null)
			return;
		adapter.clear();
		adapter.addAll(load(getActivity()));
	}

	protected void setFilterLabel(String label) {
		if (root != null)
			((Button) root.findViewById(R.id.saved_list_filter)).setText(label);
	}

	/** A single-choice list of filter choices, on an opaque background over the list. */
	static ListView choices(Context context, ArrayAdapter<String> choices, int checked, AdapterView.OnItemClickListener onChoice) {
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(choices);
		list.setItemChecked(checked, true);
		list.setOnItemClickListener(onChoice);
		return list;
	}
}
