/*
 * Looks up an installed app's icon by package name, returning null instead of throwing when the
 * package is not installed.
 */
package com.cyleto.nboost.cpucooler.receiver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppIconLoader {

    public static Drawable getAppIcon(String packageName, Context context) {
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        return drawable;
    }

}
