package com.quanetix.android.notes;

/** Which notes the notes list shows: all, those on records, or those on MEDLINE items. */
public enum NoteFilter {
	all, records, citations
}
