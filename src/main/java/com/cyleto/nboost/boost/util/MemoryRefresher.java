/*
 * Reads the device memory figures from ActivityManager through the application context and stores
 * the total in AppSettings.
 */
package com.cyleto.nboost.boost.util;

import android.app.ActivityManager;
import android.content.Context;

import com.cyleto.nboost.boost.main.MainApplication;

public class MemoryRefresher {

    /**
     * Records the device's total RAM, in bytes.
     */
    public static void refresh() {
        // Uses the application singleton rather than a caller's context, so MainApplication must
        // already exist when this runs.
        Context context = MainApplication.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        AppSettings.setRamSize(context, memoryInfo.totalMem);
    }
}
