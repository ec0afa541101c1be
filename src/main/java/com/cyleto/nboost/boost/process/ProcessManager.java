/*
 * Finds the running non-system apps, merged into one entry per package with their memory summed,
 * and lets the scan screen adjust and boost them. startScan builds the list on a background thread
 * and publishes it only if cancel was not called meanwhile; the other methods read or change that
 * list and its entries' flags from the caller's thread. WhiteListManager's ignore list decides
 * which entries start active and checked, and cleanSelected kills the checked apps and reports
 * through the listener.
 */
package com.cyleto.nboost.boost.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.cyleto.nboost.boost.util.IconCache;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.cyleto.nboost.junk.ProcessUtil;
import com.cyleto.nboost.junk.StorageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Scans the running apps, keeps the list the scan screen shows and boosts the checked ones.
 */
public class ProcessManager {

    /**
     * Callbacks for the screen that shows the list; of these, this class calls animateIn,
     * onProcessRemoved, onFinished and animateOut.
     */
    public interface ProcessListener {
        void finishScan();

        void onProcessRemoved(ProcessInfo processInfo);

        void onFinished(boolean animate);

        void animateIn();

        void animateOut();

        void onApkFound();

        void onAdapterUpdated();
    }

    private final Context context;
    private final ProcessListener listener;
    private final IconCache iconCache;
    /**
     * Null until a scan finishes, then replaced whole by each later scan; volatile so a list
     * published by the scan thread is seen by other threads.
     */
    private volatile List<ProcessInfo> processes;
    /**
     * Checked between processes during the scan; startScan clears it.
     */
    private volatile boolean cancelled;

    /**
     * Must run on the main thread, where the icon cache is fetched from its retained fragment.
     */
    public ProcessManager(FragmentManager fragmentManager, Context context, ProcessListener listener) {
        // The scan thread uses this context, so the application context is kept rather than the
        // caller's.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.iconCache = IconCache.getInstance(fragmentManager, new IconCache.CacheConfig());
    }

    /**
     * Lists the running apps on a background thread, then calls animateIn from that thread.
     */
    public void startScan() {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ProcessInfo> result = scan();
                // A scan cancelled meanwhile is dropped whole, leaving the previous list and
                // calling no listener.
                if (!cancelled) {
                    processes = result;
                    listener.animateIn();
                }
            }
        }).start();
    }

    /**
     * One entry per package, leaving out this app and system apps. The memory of a package is the
     * PSS of its processes, in bytes. Ignore-listed packages are inactive and unchecked.
     */
    private List<ProcessInfo> scan() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        WhiteListManager.getInstance().loadWhiteList(true);
        Set<String> ignored = WhiteListManager.getInstance().getWhiteSet();
        Set<String> launchers = new HashSet<String>();
        // Packages with a home-screen activity count as launchers.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)) {
            launchers.add(info.activityInfo.packageName);
        }
        Set<String> inputMethods = new HashSet<String>();
        for (InputMethodInfo info : ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).getInputMethodList()) {
            inputMethods.add(info.getPackageName());
        }
        Set<String> widgets = new HashSet<String>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            widgets.add(info.provider.getPackageName());
        }

        LinkedHashMap<String, ProcessInfo> found = new LinkedHashMap<String, ProcessInfo>();
        List<RunningAppProcessInfo> running = am.getRunningAppProcesses();
        if (running != null) {
            for (RunningAppProcessInfo process : running) {
                // After cancel, the remaining processes are skipped, so the thread ends soon with
                // a list that startScan throws away.
                if (cancelled || process.pkgList == null) {
                    continue;
                }
                // The helper's PSS figure times 1024 gives the bytes that ProcessInfo.memory
                // holds; for example, 2,000 from the helper adds 2,048,000 to each package the
                // process lists.
                long memory = ProcessUtil.getProcessPss(context, process.pid) * 1024;
                for (String pkg : process.pkgList) {
                    ProcessInfo info = found.get(pkg);
                    if (info == null) {
                        // This app is never listed; the check is only needed on first sight,
                        // because its package never enters the map.
                        if (pkg.equals(context.getPackageName())) {
                            continue;
                        }
                        ApplicationInfo appInfo;
                        try {
                            appInfo = pm.getApplicationInfo(pkg, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that cannot be looked up is left out.
                            continue;
                        }
                        if (ActivityHelper.isSystemApp(appInfo)) {
                            continue;
                        }
                        info = new ProcessInfo();
                        info.packageName = pkg;
                        info.appName = appInfo.loadLabel(pm).toString();
                        info.active = !ignored.contains(pkg);
                        info.checked = info.active;
                        // The kinds are tried in this order and the first match wins, so an input
                        // method that is also a launcher counts as an input method. The importance
                        // test uses the first process the package is seen in; a lower importance
                        // value is more important, so foreground, visible and perceptible
                        // processes qualify.
                        if (inputMethods.contains(pkg)) {
                            info.type = ProcessInfo.ProcessType.INPUTMETHOD;
                        } else if (launchers.contains(pkg)) {
                            info.type = ProcessInfo.ProcessType.LAUNCHER;
                        } else if (widgets.contains(pkg)) {
                            info.type = ProcessInfo.ProcessType.APPWIDGET;
                        } else if (process.importance <= RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                            info.type = ProcessInfo.ProcessType.IMPORTANTSERVICE;
                        }
                        found.put(pkg, info);
                    }
                    // Runs for every process the package appears in, including the first, so
                    // memory is the sum over all of them.
                    info.memory += memory;
                }
            }
        }
        // The map keeps insertion order, so packages come out in the order they were first seen.
        return new ArrayList<ProcessInfo>(found.values());
    }

    public void cancel() {
        cancelled = true;
    }

    public List<ProcessInfo> getProcesses() {
        return processes;
    }

    /**
     * The device's used RAM in percent, as CleanManager gives it.
     */
    public int getMemoryPercent(boolean refresh) {
        return CleanManager.getInstance().getUsedPercent(refresh);
    }

    public long getTotalMemory() {
        long total = 0;
        if (processes != null) {
            for (ProcessInfo p : processes) {
                total += p.memory;
            }
        }
        return total;
    }

    public long getSelectedMemory() {
        long selected = 0;
        if (processes != null) {
            for (ProcessInfo p : processes) {
                if (p.checked) {
                    selected += p.memory;
                }
            }
        }
        return selected;
    }

    public String getTotalSizeText() {
        return StorageUtil.formatSize(getTotalMemory());
    }

    /**
     * Empty when no app is checked, so the scan screen shows its OK label.
     */
    public String getSelectedSizeText() {
        // Example: one checked app of 0 bytes still yields the formatted zero, not the empty
        // string; only having no checked app gives empty.
        if (processes != null) {
            for (ProcessInfo p : processes) {
                if (p.checked) {
                    return StorageUtil.formatSize(getSelectedMemory());
                }
            }
        }
        return "";
    }

    /**
     * Changes only this entry, not the stored ignore list; reloadIgnoreList resets the flags from
     * that list.
     */
    public void ignore(ProcessInfo processInfo) {
        processInfo.active = false;
        processInfo.checked = false;
    }

    public void unignore(ProcessInfo processInfo) {
        processInfo.active = true;
        processInfo.checked = true;
    }

    /**
     * Reads the ignore list again and marks every listed app by it.
     */
    public void reloadIgnoreList() {
        WhiteListManager.getInstance().loadWhiteList(true);
        Set<String> ignored = WhiteListManager.getInstance().getWhiteSet();
        if (processes != null) {
            for (ProcessInfo p : processes) {
                // Every entry's checked flag is reset from the list, so an app the user unchecked
                // by hand becomes checked again if it is not listed.
                p.active = !ignored.contains(p.packageName);
                p.checked = p.active;
            }
        }
    }

    /**
     * Drops the app from the list; with notify the listener hears of it.
     */
    public void remove(ProcessInfo processInfo, boolean notify) {
        if (processes != null) {
            // Matched by identity, since ProcessInfo keeps Object's equals; an entry not in the
            // list stays out, and the listener is still told when notify is set.
            processes.remove(processInfo);
        }
        if (notify) {
            listener.onProcessRemoved(processInfo);
        }
    }

    public Drawable getIcon(String pkg) {
        Drawable icon = iconCache.get(pkg);
        // Only icons that are found get cached; an unknown package gives null and is looked up
        // again on the next call.
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(pkg);
                iconCache.put(pkg, icon);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return icon;
    }

    public String getDescription(String pkg) {
        return WhiteListManager.getInstance().queryInfo(pkg);
    }

    /**
     * Kills the checked apps and drops them from the list without reporting each one. The listener
     * then refreshes (nothing is left checked, so a second tap finds nothing to boost) and
     * animateOut is called once.
     */
    public void cleanSelected() {
        if (processes != null) {
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<ProcessInfo> iterator = processes.iterator();
            while (iterator.hasNext()) {
                ProcessInfo p = iterator.next();
                if (p.checked) {
                    ProcessUtil.killProcess(context, p.packageName);
                    iterator.remove();
                }
            }
        }
        // Both calls run even when no scan has finished and nothing was killed.
        listener.onFinished(false);
        listener.animateOut();
    }
}
