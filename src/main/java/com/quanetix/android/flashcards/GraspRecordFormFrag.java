package com.quanetix.android.flashcards;

import android.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.quanetix.android.record.IndexRecordSection;
import java.util.ArrayList;

/** Shell until [GRASP] fills it. */
public class GraspRecordFormFrag extends androidx.fragment.app.DialogFragment {
	public static GraspRecordFormFrag newInstance(String title, int catCode, int recordCode, String anchor, ArrayList<IndexRecordSection> sections) {
		throw new UnsupportedOperationException("gap");
	}
}
