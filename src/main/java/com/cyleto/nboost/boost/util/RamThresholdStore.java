package com.cyleto.nboost.boost.util;

import android.content.Context;

/**
 * The used-RAM percent above which the RAM alert is posted: 90, 85 or 80, the three labels of the
 * settings dialog. 90, the first label, until the user picks another.
 */
public class RamThresholdStore {

    public static int getThreshold(Context context) {
        return context.getSharedPreferences("NBoost", 0).getInt("ram_threshold", 90);
    }

    public static void setThreshold(Context context, int threshold) {
        context.getSharedPreferences("NBoost", 0).edit().putInt("ram_threshold", threshold).commit();
    }
}
