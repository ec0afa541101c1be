package com.cyleto.nboost.junk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class ProcessUtil {

    /**
     * Asks the system to kill the package's background processes.
     */
    public static void killProcess(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    /**
     * The process's total PSS in KB, or 0 when the system gives no figure for it.
     */
    public static long getProcessPss(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        return infos[0].getTotalPss();
    }
}
