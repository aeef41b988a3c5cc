package com.quanetix.android.alerts;

/** Shell until [GRASP] fills it. */
public class UBAppSkill {
	public enum SkillType {
		crosslinks, quicksearch
	}
}
