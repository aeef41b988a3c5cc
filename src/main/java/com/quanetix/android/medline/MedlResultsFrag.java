package com.quanetix.android.medline;

import androidx.fragment.app.Fragment;

/** Shell until [MEDLINE] fills it. */
public class MedlResultsFrag extends androidx.fragment.app.Fragment {

}
