// Stand-in for the AdMob native content ad (NativeContentAd, obfuscated as
// com.google.android.gms.ads.formats.d): only the parts the app binds into its ad layout. No
// network; nothing in the app loads one.
package com.google.android.gms.ads.formats;

public class d {
    public CharSequence getHeadline() {
        return null;
    }

    public CharSequence getBody() {
        return null;
    }

    public CharSequence getAdvertiser() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }
}
