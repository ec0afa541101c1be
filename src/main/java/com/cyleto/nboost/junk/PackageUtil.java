/*
 * Looks up labels and icons through PackageManager. Installed packages are looked up by package
 * name; if the name is not found, the label falls back to the name itself and the icon to the
 * default activity icon. APK files are parsed with getPackageArchiveInfo through getApkInfo. If
 * that returns nothing, the label falls back to the file name and the icon to the default activity
 * icon. Apart from these cases, exceptions from PackageManager are not caught.
 */
package com.cyleto.nboost.junk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Labels and icons of installed packages and of APK files. What the system cannot read falls back
 * to the package or file name and the default icon.
 */
public class PackageUtil {

    public static String getAppLabel(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The flags are 0, so only the basic ApplicationInfo is fetched, which is enough to
            // resolve the label.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static Drawable getAppIcon(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getApkLabel(Context context, String path) {
        ApplicationInfo info = getApkInfo(context, path);
        if (info == null) {
            // Example: an unreadable "/sdcard/Download/game.apk" is labelled "game.apk".
            return new File(path).getName();
        }
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static Drawable getApkIcon(Context context, String path) {
        ApplicationInfo info = getApkInfo(context, path);
        if (info == null) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
        return context.getPackageManager().getApplicationIcon(info);
    }

    /**
     * The archive's resources are only found once its source dirs point at the file.
     */
    private static ApplicationInfo getApkInfo(Context context, String path) {
        // This returns null for a missing file or one that cannot be parsed as a package, which
        // leads to the file-name and default-icon fallbacks.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        packageInfo.applicationInfo.sourceDir = path;
        packageInfo.applicationInfo.publicSourceDir = path;
        return packageInfo.applicationInfo;
    }
}
