// Stand-in for the Digits sign-in SDK (com.digits.sdk.android.Digits): a plain singleton that
// only hands FailureActivity its theme; there is no sign-in service behind it.
package com.digits.sdk.android;

public class Digits {

    private static final Digits INSTANCE = new Digits();

    public static Digits getInstance() {
        return INSTANCE;
    }

    /** The theme of the Digits screens: the platform's dialog theme. */
    public int getTheme() {
        return android.R.style.Theme_DeviceDefault_Light_Dialog;
    }
}
