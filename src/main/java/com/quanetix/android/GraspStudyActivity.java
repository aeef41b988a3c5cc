package com.quanetix.android;

/** Shell until [GRASP] fills it. */
public class GraspStudyActivity extends UBActivity {

}
