// Stand-in for the Facebook app-events logger (AppEventsLogger, obfuscated as
// com.facebook.appevents.g): a(Context) gives a logger whose a(String) writes the event to the
// Android log instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class g {
    public static final String TAG = "AppEvents";

    public static g a(Context context) {
        return new g();
    }

    public void a(String eventName) {
        Log.i(TAG, eventName);
    }
}
