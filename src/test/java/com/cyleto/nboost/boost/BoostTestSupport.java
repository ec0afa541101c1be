/*
 * Builds the shared Robolectric fixture for the scan-screen tests and the helpers that drive the
 * running screen. setUp resets the test apps, clears MemoryShadow's static maps, installs four
 * packages, registers six running processes with their PSS, sets the device to 75 % used and puts
 * Gamma on the ignore list. MemoryShadow replaces ActivityManager, so the screen reads PSS from
 * PSS_KB and its kill calls land in KILLED. Both maps are static and outlive a test, so setUp must
 * clear them before anything else runs. launch pumps the main looper until the scan has drawn, and
 * the remaining helpers read views, reflect into fields and fire touches.
 */
package com.cyleto.nboost.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyleto.nboost.TestApps;
import com.cyleto.nboost.boost.util.DatabaseCopier;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.stranger.twoboost.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Running apps Alpha (two processes, 20 + 5 MB), Beta (10 MB), Gamma (5 MB, on the ignore list),
 * a system app and this app; the device uses 75 % of its RAM.
 */
final class BoostTestSupport {
    static final String ALPHA = "com.example.alpha", BETA = "com.example.beta", GAMMA = "com.example.gamma";
    /**
     * Bytes in a megabyte; memory() sizes the device with it, and tests compare freed RAM in bytes
     * against multiples of it.
     */
    static final long MB = 1024 * 1024;

    /** Robolectric gives no per-process memory; this one gives the PSS set here and records kills. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Keyed by pid, with values in KB; a pid with no entry reports 0.
         */
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();
        /**
         * Kept in call order, because tests compare it with ordered lists.
         */
        static final List<String> KILLED = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only dalvikPss is filled; for example, pid 11 registered at 20 MB reports 20480
                // KB here.
                infos[i].dalvikPss = PSS_KB.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            // Only records the package; the shadow's process list is left as it was.
            KILLED.add(pkg);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Application setUp() throws Exception {
        TestApps.reset();
        MemoryShadow.PSS_KB.clear();
        MemoryShadow.KILLED.clear();
        new DatabaseCopier().copyDatabases();
        install(ALPHA, "Alpha", 0);
        install(BETA, "Beta", 0);
        install(GAMMA, "Gamma", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // Alpha runs as pids 11 and 16 (20 + 5 MB), which the screen shows as one 25 MB row; the
        // system app and this app are listed so the screen has processes to leave out.
        running(new Object[][]{{ALPHA, 11, 20}, {BETA, 12, 10}, {GAMMA, 13, 5}, {"com.example.system", 14, 30},
                {app().getPackageName(), 15, 40}, {ALPHA, 16, 5}});
        // 75 % used means 25 MB available out of 100 MB.
        memory(75);
        // Gamma then shows as "Ignored" and is left out of the 35 MB boost total.
        WhiteListManager.getInstance().addToWhiteList(GAMMA);
        return app();
    }

    static void install(String pkg, String label, int flags) {
        TestApps.install(pkg, label, flags);
    }

    /** Rows of {package, pid, PSS in MB}. */
    static void running(Object[][] rows) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (Object[] row : rows) {
            int pid = (Integer) row[1];
            // Naming each process package:pid keeps Alpha's two processes distinct while both
            // carry the same package in their package list.
            list.add(new ActivityManager.RunningAppProcessInfo(row[0] + ":" + pid, pid, new String[]{(String) row[0]}));
            // Converts MB to KB, the unit of dalvikPss; pids reused by a later call overwrite, but
            // earlier pids stay in the map.
            MemoryShadow.PSS_KB.put(pid, (Integer) row[2] * 1024);
        }
        // Replaces the whole process list, so a later call drops every earlier process from what
        // the screen scans.
        shadowOf(activityManager()).setProcesses(list);
    }

    static void memory(int usedPercent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 100 * MB;
        // For example, 75 gives totalMem 100 MB and availMem 25 MB.
        info.availMem = (100 - usedPercent) * MB;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Starts the screen as the launcher does and waits for the scan and its animations. */
    static ActivityController<ScanActivity> launch(Intent extras) throws Exception {
        // Uses the same launch intent as the launcher; extras are merged onto it only when given.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity a = controller.get();
        RecyclerView list = a.findViewById(R.id.rv_apps_list);
        // Up to 500 rounds (about 5 s of real time): each round drains the looper and then sleeps
        // 10 ms so background work can post back. The loop stops once the list has an adapter or
        // the finished panel shows, and currentPercent is non-zero; otherwise it runs out and
        // carries on regardless.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean shown = list.getAdapter() != null || a.findViewById(R.id.ll_finish).getVisibility() == View.VISIBLE;
            if (shown && (Integer) field(a, "currentPercent") != 0) {
                break;
            }
            Thread.sleep(10);
        }
        // Advances the looper clock 2 s so the delayed animations finish before the test reads the
        // views.
        idle(2000);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so the field must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(Object root, int id) {
        // root may be an activity or any view, such as a dialog's decor view or a list row.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** App name to its memory text, as the list shows them. */
    static String rows(ScanActivity a) {
        RecyclerView list = a.findViewById(R.id.rv_apps_list);
        // The TreeMap sorts by app name, so the string, e.g. "{Alpha=25.0 MB, Beta=10.0 MB,
        // Gamma=Ignored}", does not depend on list order; only rows that are currently laid out
        // are read.
        Map<String, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.tv_app_name), text(list.getChildAt(i), R.id.tv_app_cache));
        }
        return rows.toString();
    }

    static void clickRow(ScanActivity a, String name) {
        RecyclerView list = a.findViewById(R.id.rv_apps_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every row with that name, not just the first.
            if (text(list.getChildAt(i), R.id.tv_app_name).equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    static void touch(View v, int action) {
        // A single-pointer event at (1, 1), with down time and event time both set to now.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** Presses and lets go of the boost button, whose touch listener is its click handler. */
    static void tapBoost(ScanActivity a) {
        touch(a.findViewById(R.id.delete), MotionEvent.ACTION_DOWN);
        touch(a.findViewById(R.id.delete), MotionEvent.ACTION_UP);
    }

    static ShadowActivity.IntentForResult next(ScanActivity a) {
        // Pops the next started activity, or null once none are left; tests call it again to prove
        // exactly one start.
        return shadowOf(a).getNextStartedActivityForResult();
    }
}
