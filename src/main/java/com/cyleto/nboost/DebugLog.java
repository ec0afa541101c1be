/*
 * Writes each message to the debug log under one shared tag.
 */
package com.cyleto.nboost;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "NBoost";

    public static void log(CharSequence message) {
        Log.d(TAG, String.valueOf(message));
    }
}
