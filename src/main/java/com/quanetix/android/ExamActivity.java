package com.quanetix.android;

/** Shell until [INDEX] fills it. */
public class ExamActivity extends UBActivity {

}
