package com.quanetix.android.alerts;

/** The app skills the quick guide tracks. */
public class UBAppSkill {
	public enum SkillType {
		category, crosslinks, quicksearch
	}
}
