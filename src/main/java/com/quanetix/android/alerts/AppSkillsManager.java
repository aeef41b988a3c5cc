package com.quanetix.android.alerts;

import android.content.Context;
import com.quanetix.android.category.Category;

/** Shell until [GRASP] fills it. */
public class AppSkillsManager {
	public static void recordCatSkill(Context arg0, Category arg1) {
		throw new UnsupportedOperationException("gap");
	}

	public static boolean isSkillCompleted(Context context, String skill) {
		throw new UnsupportedOperationException("gap");
	}

	public static void recordSkill(Context context, String skill) {
		throw new UnsupportedOperationException("gap");
	}
}
