// Stand-in for the Facebook SDK's start-up entry (FacebookSdk.sdkInitialize, obfuscated as
// com.facebook.j.a). No network: there is nothing to set up, so it does nothing.
package com.facebook;

import android.content.Context;

public class j {
    public static void a(Context context) {
    }
}
