package com.cyleto.nboost.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.WhiteListManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Robolectric keeps the app's classes between tests, so singletons holding an old context are dropped. */
final class SettingsTestSupport {

    static Application reset() throws Exception {
        set(AppSettings.class, "prefs", null);
        set(CleanManager.class, "instance", null);
        set(WhiteListManager.class, "instance", null);
        set(MainService.class, "promptAllowed", true);
        set(MainService.class, "freedMemory", 0L);
        return RuntimeEnvironment.getApplication();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static ActivityManager activityManager(Context c) {
        return (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    }

    static void setMemory(Context c, long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        shadowOf(activityManager(c)).setMemoryInfo(info);
    }

    static void install(Context c, String pkg, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(c.getPackageManager()).installPackage(pi);
    }

    /** Installs the packages (a leading '!' marks a system app) and runs one process for each. */
    static void run(Context c, String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String p : pkgs) {
            String pkg = p.replace("!", "");
            if (!pkg.equals(c.getPackageName())) {
                install(c, pkg, p.startsWith("!"));
            }
            list.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + list.size(), new String[]{pkg}));
        }
        shadowOf(activityManager(c)).setProcesses(list);
    }

    static String killed(Context c) {
        return shadowOf(activityManager(c)).getBackgroundPackage();
    }
}
