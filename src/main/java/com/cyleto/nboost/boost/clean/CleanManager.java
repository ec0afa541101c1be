package com.cyleto.nboost.boost.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.cyleto.nboost.boost.util.WhiteListManager;

import java.util.HashSet;
import java.util.List;

/**
 * Device memory figures and the quiet clean that the timer, the alarm and the rocket run.
 */
public class CleanManager {
    private static CleanManager instance;
    private final Context context;
    private final ActivityManager activityManager;
    private int usedPercent = -1;

    private CleanManager(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager(MainApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The share of the device's RAM in use, 0 to 100. With refresh false, the last figure is
     * given again if there is one.
     */
    public int getUsedPercent(boolean refresh) {
        if (refresh || usedPercent < 0) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            usedPercent = memoryInfo.totalMem <= 0 ? 0
                    : (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
        }
        return usedPercent;
    }

    /**
     * Kills the background processes of every running non-system app except this one and those on
     * the ignore list.
     */
    public void clean() {
        WhiteListManager whiteList = WhiteListManager.getInstance();
        whiteList.loadWhiteList(true);
        HashSet<String> ignored = whiteList.getWhiteSet();
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (pkg.equals(context.getPackageName()) || ignored.contains(pkg)) {
                    continue;
                }
                try {
                    if (!ActivityHelper.isSystemApp(pm.getApplicationInfo(pkg, 0))) {
                        activityManager.killBackgroundProcesses(pkg);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }
}
