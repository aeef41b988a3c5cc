package com.quanetix.android.sync;

/** Sign-in state names; sign-in itself is not rebuilt (the signed-in account is the settings). */
public class OnBoardingWebView {
	public enum SignInFlag {
		previewing, signed_in, signed_out
	}
}
