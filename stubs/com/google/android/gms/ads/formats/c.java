// Stand-in for the AdMob native app-install ad (NativeAppInstallAd, obfuscated as
// com.google.android.gms.ads.formats.c): only the parts the app binds into its ad layout. No
// network; nothing in the app loads one.
package com.google.android.gms.ads.formats;

public class c {
    public CharSequence getHeadline() {
        return null;
    }

    public CharSequence getBody() {
        return null;
    }

    public CharSequence getStore() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }
}
