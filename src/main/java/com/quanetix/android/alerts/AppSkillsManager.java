package com.quanetix.android.alerts;

import android.content.Context;

import com.quanetix.android.category.Category;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

/** Records the skills the user has used as skill user settings (name = skill). */
public class AppSkillsManager {
	/** A category was opened. */
	public static void recordCatSkill(Context context, Category category) {
		if (category != null)
			recordSkill(context, UBAppSkill.SkillType.category.name());
	}

	public static boolean isSkillCompleted(Context context, String skill) {
		return UBUserSettingsDB.getInstance(context).getValue(UBUserSetting.UserSettingType.skill, skill) != null;
	}

	public static void recordSkill(Context context, String skill) {
		UBUserSettingsDB.getInstance(context).set(UBUserSetting.UserSettingType.skill.ordinal(), skill, "true");
	}
}
