package com.cyleto.nboost.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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

/**
 * Loads installed apps and splits them into ignored and not ignored, using the whitelist set.
 */
public class WhiteListPresenter extends BasePresenter {
    private IconCache iconCache;
    private List<WhiteListApp> installedApps = new LinkedList();
    private List<WhiteListApp> ignoredApps = new LinkedList();
    private WhiteListManager whiteListStore;

    private PresenterCallback callback;
    private Context context;

    public WhiteListPresenter(Context context, PresenterCallback paramPresenterCallback, FragmentManager paramFragmentManager) {
        super(context);
        this.context = context;
        this.whiteListStore = WhiteListManager.getInstance();

        this.callback = paramPresenterCallback;
        IconCache.CacheConfig localCacheConfig = new IconCache.CacheConfig();
        // Sets the icon memory cache size fraction to 0.125, one eighth.
        localCacheConfig.setMemCacheSizePercent(0.125F);
        this.iconCache = IconCache.getInstance(paramFragmentManager, localCacheConfig);
    }

    public static boolean isSystemApp(PackageInfo paramPackageInfo) {
        // 0x1 is ApplicationInfo.FLAG_SYSTEM.
        return (paramPackageInfo.applicationInfo.flags & 0x1) != 0;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * the callbacks run on that thread, not on the loader thread. Message 6 means the load
     * finished, and 17 means a move between the lists.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message paramAnonymousMessage)
        {
            super.handleMessage(paramAnonymousMessage);
            switch (paramAnonymousMessage.what)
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
        // Runs on a background thread started by loadApps. The lists are appended to, never
        // cleared, so each run adds to whatever they already hold.
        public void run() {
            WhiteListPresenter.this.whiteListStore.loadWhiteList(true);
            HashSet<String> localHashSet1 = WhiteListPresenter.this.whiteListStore.getWhiteSet();
            PackageManager localPackageManager = WhiteListPresenter.this.context.getPackageManager();
            for (PackageInfo localPackageInfo : localPackageManager.getInstalledPackages(0)) {
                // Skip packages running under the system and phone uids
                if ((localPackageInfo.applicationInfo.uid == 1001) || (localPackageInfo.applicationInfo.uid == 1000)) continue;
                String str = localPackageInfo.packageName;
                // Two packages are left out of both lists by name.
                if ((str.equals("com.cyleto.clauncher")) || (str.equals("com.cyleto.nboost"))) continue;
                WhiteListApp localWhiteListApp = new WhiteListApp();
                localWhiteListApp.name = localPackageInfo.applicationInfo.loadLabel(localPackageManager).toString();
                localWhiteListApp.packageName = str;
                if (WhiteListPresenter.isSystemApp(localPackageInfo)) {
                    localWhiteListApp.system = true;
                }
                if (localHashSet1.contains(str)) {
                    WhiteListPresenter.this.ignoredApps.add(localWhiteListApp);
                    continue;
                }
                WhiteListPresenter.this.installedApps.add(localWhiteListApp);
            }

            // Collections.sort can throw, for example when the comparator breaks its contract. The
            // list is then sorted again with QuickSorter.
            try {
                Collections.sort(WhiteListPresenter.this.ignoredApps, new AppItemComparator());
            } catch (Exception localException1) {
                new QuickSorter().sort(WhiteListPresenter.this.ignoredApps, new AppItemComparator());
            }

            try {
                Collections.sort(WhiteListPresenter.this.installedApps, new AppItemComparator());
            } catch (Exception localException2) {
                new QuickSorter().sort(WhiteListPresenter.this.installedApps, new AppItemComparator());
            }

            // Sent only after both lists are filled and sorted.
            Message localMessage = WhiteListPresenter.this.handler.obtainMessage(6);
            localMessage.sendToTarget();
        }

    };

    /**
     * Checks the cache first. A package that cannot be found returns null. After an
     * OutOfMemoryError it asks for garbage collection and returns null without caching, so the
     * next call tries the load again.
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

    /**
     * Each call starts a new thread.
     */
    public void loadApps() {
        new Thread(this.loadTask).start();
    }

    /**
     * The app moves to the front of the ignored list, the UI is notified with message 17, and the
     * package is added to the stored whitelist.
     */
    public void addToIgnoreList(WhiteListApp paramWhiteListApp) {
        this.installedApps.remove(paramWhiteListApp);
        this.ignoredApps.add(0, paramWhiteListApp);
        this.handler.obtainMessage(17).sendToTarget();
        this.whiteListStore.addToWhiteList(paramWhiteListApp.packageName);
    }

    public List<WhiteListApp> getIgnoredApps() {
        return this.ignoredApps;
    }

    public List<WhiteListApp> getInstalledApps() {
        return this.installedApps;
    }

    /**
     * The reverse of addToIgnoreList: the app goes to the front of the installed list and the
     * package is removed from the stored whitelist.
     */
    public void removeFromIgnoreList(WhiteListApp paramWhiteListApp) {
        this.installedApps.add(0, paramWhiteListApp);
        this.ignoredApps.remove(paramWhiteListApp);
        this.handler.obtainMessage(17).sendToTarget();
        this.whiteListStore.removeFromWhiteList(paramWhiteListApp.packageName);
    }

    public static abstract interface PresenterCallback {
        public abstract void onDataChanged();

        public abstract void onDataLoaded();
    }
}
