package com.quanetix.android.notes;

/** Shell until [SAVED] fills it. */
public class NoteFilter {

}
