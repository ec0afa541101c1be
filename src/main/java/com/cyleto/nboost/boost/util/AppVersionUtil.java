/*
 * Builds a preferences key tied to the installed version name, so each version name reads and
 * writes its own stored value.
 */
package com.cyleto.nboost.boost.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /**
     * "last_launcher_time_" followed by this app's version name, e.g. "last_launcher_time_1.0.1".
     */
    public static String getLauncherTimeKey(Context context) {
        // If the package lookup fails, versionName keeps this initial value and the key is the
        // prefix alone.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "last_launcher_time_" + versionName;
    }
}
