package com.quanetix.android;

/** Shell until [LINKS] fills it. */
public class WebActivity extends UBActivity {

}
