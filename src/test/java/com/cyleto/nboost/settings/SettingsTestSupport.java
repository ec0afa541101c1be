/*
 * Shared helpers for the settings tests. They reset the app through TestApps, prime Robolectric's
 * ActivityManager shadow with memory figures, installed packages and running processes, and read
 * back which package was killed in the background.
 */
package com.cyleto.nboost.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyleto.nboost.TestApps;

import java.util.ArrayList;
import java.util.List;

final class SettingsTestSupport {

    static Application reset() {
        return TestApps.reset();
    }

    static ActivityManager activityManager(Context c) {
        return (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Both figures are in bytes, as MemoryInfo takes them; no other MemoryInfo field is set.
     */
    static void setMemory(Context c, long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        shadowOf(activityManager(c)).setMemoryInfo(info);
    }

    static void install(Context c, String pkg, boolean system) {
        // The label is the last dotted segment, so com.example.starter installs as "starter";
        // system apps get FLAG_SYSTEM.
        TestApps.install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), system ? ApplicationInfo.FLAG_SYSTEM : 0);
    }

    /** Installs the packages (a leading '!' marks a system app) and runs one process for each. */
    static void run(Context c, String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String p : pkgs) {
            // "!com.android.x" runs as com.android.x and installs with FLAG_SYSTEM.
            String pkg = p.replace("!", "");
            // The app's own package gets a process but is not installed again.
            if (!pkg.equals(c.getPackageName())) {
                install(c, pkg, p.startsWith("!"));
            }
            // Process ids count up from 1000 by position, so the third entry gets 1002; each
            // process lists only its own package.
            list.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + list.size(), new String[]{pkg}));
        }
        shadowOf(activityManager(c)).setProcesses(list);
    }

    static String killed(Context c) {
        // The shadow records the package last passed to killBackgroundProcesses.
        return shadowOf(activityManager(c)).getBackgroundPackage();
    }
}
