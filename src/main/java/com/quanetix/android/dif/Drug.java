package com.quanetix.android.dif;

/** Shell until [DIF] fills it. */
public class Drug {

}
