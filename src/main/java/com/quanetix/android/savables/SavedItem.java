package com.quanetix.android.savables;

/** Shell until [SAVED] fills it. */
public abstract class SavedItem {

}
