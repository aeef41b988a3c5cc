package com.quanetix.android.medline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.category.MedlineCategory;

/** The literature search form: a search for the words typed shows its results. */
public class MedlSearchFrag extends androidx.fragment.app.Fragment {
	/** Opens the literature screen with the results for the words (the form only when there are none). */
	public static void openMedlActivityWithSearchStr(Context context, String words) {
		UBActivity.openMedlineActivity(context, new MedlineCategory(context), SearchData.forQuery(words));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		EditText text = new EditText(getActivity());
		text.setId(R.id.search_et);
		text.setSingleLine();
		text.setHint(R.string.medl_search_hint);
		text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		SearchData search = getArguments() == null ? null : getArguments().getParcelable(MedlineActivity.SEARCH);
		if (search != null)
			text.setText(search.getQuery());
		text.setOnEditorActionListener((v, actionId, event) -> {
			SearchData s = SearchData.forQuery(v.getText().toString());
			if (s != null)
				MedlineActivity.open(getActivity(), s);
			return true;
		});
		return text;
	}
}
