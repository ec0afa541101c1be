package com.cyleto.nboost.boost.util;

import android.os.Build;

public class RecycleConfig {

    /**
     * Bitmaps are recycled by hand only below Honeycomb, where their pixels live outside the
     * Java heap.
     */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
