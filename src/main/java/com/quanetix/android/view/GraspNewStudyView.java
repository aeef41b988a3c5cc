package com.quanetix.android.view;

import android.content.Context;
import android.widget.LinearLayout;

/** Shell until [GRASP] fills it. */
public class GraspNewStudyView extends android.widget.LinearLayout {
	public GraspNewStudyView(android.content.Context context) {
		super(context);
		throw new UnsupportedOperationException("gap");
	}


}
