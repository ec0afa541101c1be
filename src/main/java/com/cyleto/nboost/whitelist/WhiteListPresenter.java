/*
 * Builds and maintains the two app lists behind the whitelist screen. loadApps runs loadTask on a
 * new thread, which reads the stored whitelist and puts each installed package in the ignored or
 * installed list. It then sorts both lists and posts message 6. handler turns message 6 into
 * onDataLoaded and message 17 into onDataChanged. The add and remove methods move one app to the
 * front of the other list, post 17 and update the stored whitelist. Icons are loaded on demand and
 * kept in an IconCache.
 */
package com.cyleto.nboost.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentManager;

import com.cyleto.nboost.base.BasePresenter;
import com.cyleto.nboost.boost.util.AppItemComparator;
import com.cyleto.nboost.boost.util.IconCache;
import com.cyleto.nboost.boost.util.QuickSorter;
import com.cyleto.nboost.boost.util.WhiteListManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class WhiteListPresenter extends BasePresenter {
    private IconCache iconCache;
    private List<WhiteListApp> installedApps = new LinkedList<>();
    private List<WhiteListApp> ignoredApps = new LinkedList<>();
    private WhiteListManager whiteListStore;

    private PresenterCallback callback;
    private Context context;

    public WhiteListPresenter(Context context, PresenterCallback callback, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.whiteListStore = WhiteListManager.getInstance();

        this.callback = callback;
        IconCache.CacheConfig cacheConfig = new IconCache.CacheConfig();
        cacheConfig.setMemCacheSizePercent(0.125F);
        this.iconCache = IconCache.getInstance(fragmentManager, cacheConfig);
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application flags; any other set bits do not matter.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Built without a Looper argument, so it delivers on the thread that created the presenter.
     * Callbacks therefore do not run on the loading thread.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 6:
                    if (WhiteListPresenter.this.callback != null) {
                        WhiteListPresenter.this.callback.onDataLoaded();
                    }
                    break;
                case 17:
                    if (WhiteListPresenter.this.callback != null) {
                        WhiteListPresenter.this.callback.onDataChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable loadTask = new Runnable() {
        public void run() {
            // The stored whitelist is loaded before its set is read, so membership reflects what
            // was saved.
            WhiteListPresenter.this.whiteListStore.loadWhiteList(true);
            HashSet<String> whiteSet = WhiteListPresenter.this.whiteListStore.getWhiteSet();
            PackageManager packageManager = WhiteListPresenter.this.context.getPackageManager();
            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                // Skip packages running under the system and phone uids
                if ((packageInfo.applicationInfo.uid == Process.PHONE_UID) || (packageInfo.applicationInfo.uid == Process.SYSTEM_UID)) continue;
                String packageName = packageInfo.packageName;
                // Two named packages are left out of both lists.
                if ((packageName.equals("com.cyleto.clauncher")) || (packageName.equals("com.cyleto.nboost"))) continue;
                WhiteListApp app = new WhiteListApp();
                app.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                app.packageName = packageName;
                if (WhiteListPresenter.isSystemApp(packageInfo)) {
                    app.system = true;
                }
                // Packages in the whitelist set go to the ignored list; every other package kept
                // by the filters goes to installed.
                if (whiteSet.contains(packageName)) {
                    WhiteListPresenter.this.ignoredApps.add(app);
                    continue;
                }
                WhiteListPresenter.this.installedApps.add(app);
            }

            // If Collections.sort throws, for example when the comparator breaks its contract, the
            // list is sorted again with QuickSorter using the same comparator.
            try {
                Collections.sort(WhiteListPresenter.this.ignoredApps, new AppItemComparator());
            } catch (Exception e) {
                new QuickSorter().sort(WhiteListPresenter.this.ignoredApps, new AppItemComparator());
            }

            try {
                Collections.sort(WhiteListPresenter.this.installedApps, new AppItemComparator());
            } catch (Exception e) {
                new QuickSorter().sort(WhiteListPresenter.this.installedApps, new AppItemComparator());
            }

            // Posted only after both lists are filled and sorted, so onDataLoaded sees complete
            // lists.
            WhiteListPresenter.this.handler.obtainMessage(6).sendToTarget();
        }

    };

    /**
     * Returns the cached icon when present. Otherwise it loads the icon and caches any non-null
     * result, returning null for an unknown package or when loading runs out of memory.
     */
    public Drawable loadAppIcon(String packageName) {
        Drawable icon = this.iconCache.get(packageName);
        if (icon == null) {
            PackageManager pm = this.context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                try {
                    icon = appInfo.loadIcon(pm);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    icon = null;
                }
                if (icon != null) {
                    this.iconCache.put(packageName, icon);
                }
            } catch (PackageManager.NameNotFoundException ex) {}
        }
        return icon;
    }

    public void loadApps() {
        new Thread(this.loadTask).start();
    }

    /**
     * The app goes to the front of the ignore list rather than its sorted place, and the stored
     * whitelist gains its package name.
     */
    public void addToIgnoreList(WhiteListApp app) {
        this.installedApps.remove(app);
        this.ignoredApps.add(0, app);
        this.handler.obtainMessage(17).sendToTarget();
        this.whiteListStore.addToWhiteList(app.packageName);
    }

    public List<WhiteListApp> getIgnoredApps() {
        return this.ignoredApps;
    }

    public List<WhiteListApp> getInstalledApps() {
        return this.installedApps;
    }

    /**
     * The app goes back to the front of the installed list, and its package name is removed from
     * the stored whitelist.
     */
    public void removeFromIgnoreList(WhiteListApp app) {
        this.installedApps.add(0, app);
        this.ignoredApps.remove(app);
        this.handler.obtainMessage(17).sendToTarget();
        this.whiteListStore.removeFromWhiteList(app.packageName);
    }

    /**
     * Both methods are called through handler, on the thread that created the presenter.
     */
    public static interface PresenterCallback {
        public void onDataChanged();

        public void onDataLoaded();
    }
}
