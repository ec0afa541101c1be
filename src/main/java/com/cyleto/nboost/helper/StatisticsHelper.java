package com.cyleto.nboost.helper;

import android.content.Context;

import com.cyleto.nboost.boost.util.AppSettings;

/**
 * Records when the main screen was last opened, under AppSettings' per-version launcher key.
 */
public class StatisticsHelper {

    public static void record(Context context) {
        context.getSharedPreferences("NBoost", 0).edit()
                .putLong(AppSettings.launcherTime, System.currentTimeMillis()).commit();
    }
}
