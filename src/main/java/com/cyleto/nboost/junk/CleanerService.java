/*
 * A bound service that finds reclaimable storage and memory and reports each stage to one
 * listener. startAppCacheScan runs a chain of background tasks, each started from the previous
 * one's completion on the main thread: per-app cache sizes, then junk files on external storage,
 * then APK files, then running service processes. The cache, junk and process stages add to the
 * shared totalSize, which the cache stage resets when it starts. startFreeStorage asks the package
 * manager, through a method found by reflection in onCreate, to free space on the data partition;
 * it reports totalSize as the amount freed and then resets it. The scanning flag stays true from
 * the start of the chain until its last stage ends.
 */
package com.cyleto.nboost.junk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.cyleto.nboost.boost.util.AppSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

public class CleanerService extends Service {

    /**
     * Every report goes to whichever listener is set at that moment and is skipped while it is
     * null.
     */
    private CleanerListener listener;
    private boolean scanning = false;
    private boolean freeingStorage = false;
    private Method packageSizeInfoMethod;
    private Method freeStorageMethod;
    /**
     * Byte total shared by the scans and the free-storage task; it is written from worker threads
     * and from binder observer callbacks.
     */
    private long totalSize = 0;

    // Binder given to clients
    private LocalBinder binder = new LocalBinder();

    /**
     * Breadth-first walk over a queue: each directory's entries are appended to the queue, and
     * only plain files whose names end in ".tmp" are kept and added to totalSize. Any exception,
     * including a null listing for top or for a subdirectory, ends the whole walk, and the files
     * found so far are still returned.
     */
    public List<File> findTempFiles(File top) {
        List<File> deletables = new ArrayList<File>();
        try {
            // do a breadth scan to find possible temp files
            Queue<File> list = new LinkedList<File>();
            list.addAll(Arrays.asList(top.listFiles()));
            while (!list.isEmpty()) {
                File cur = list.remove();
                if (cur.isDirectory()) {
                    list.addAll(Arrays.asList(cur.listFiles()));
                } else {
                    // is tmp file?
                    if (cur.getName().endsWith(".tmp")) {
                        deletables.add(cur);
                        totalSize += cur.length();
                        if (listener != null) {
                            listener.onScanPath(cur.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deletables;
    }

    /**
     * Depth-first walk: a directory whose listing is empty or null is collected, and one with
     * entries is searched further. Results are appended to the caller's list, which is also
     * returned. A file passed as top throws before the try, so the error reaches the caller.
     */
    public List<File> findEmptyDirs(File top, List<File> deletables) {
        if (top.isFile())
            throw new IllegalArgumentException("Argument should be a directory.");

        try {
            File[] subFiles = top.listFiles();
            for (File f : subFiles) {
                if (f.isDirectory()) {
                    File[] subs = f.listFiles();
                    // A path containing "system" anywhere is skipped, whether it is inside a
                    // "system" folder or is a folder such as "systemlogs".
                    if (subs == null || subs.length == 0) {
                        // not protected path?
                        if (!f.getPath().contains("system")) {
                            deletables.add(f);
                            totalSize += f.length();
                            if (listener != null) {
                                listener.onScanPath(f.getPath());
                            }
                        }
                    } else {
                        findEmptyDirs(f, deletables);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deletables;
    }

    /**
     * Sets the flag here because CacheSizeTask, the first stage, does not set it itself.
     */
    public void startAppCacheScan() {
        scanning = true;
        new CacheSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(CleanerListener listener) {
        this.listener = listener;
    }

    /** Clears the listener only while it is the given one, so a newer screen keeps its own. */
    public void removeListener(CleanerListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Recursive walk that keeps files whose full path, not just the name, contains subString. For
     * "log", /sdcard/blog/a.jpg matches. Unreadable folders are skipped silently, and a file the
     * list already holds is neither added nor counted again.
     */
    public void findFilesContaining(File top, List<File> deletables, String subString) {
        try {
            // don't scan protected system path
            if (!top.canRead() || !top.canExecute())
                return;

            File[] subFiles;
            // Listing is guarded on its own, so a failure leaves subFiles null and the folder is
            // passed over without ending the parent's walk.
            try {
                subFiles = top.listFiles();
            } catch (Exception e) {
                subFiles = null;
                e.printStackTrace();
            }
            if (subFiles != null) {
                for (File f : subFiles) {
                    if (f != null) {
                        if (f.isDirectory()) {
                            findFilesContaining(f, deletables, subString);
                        } else {
                            // not protected path?
                            if (!f.getPath().contains("system") && f.getPath().contains(subString) && !deletables.contains(f)) {
                                deletables.add(f);
                                totalSize += f.length();
                                if (listener != null) {
                                    listener.onScanPath(f.getPath());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the "cache" subfolder of each entry under Android/data to collectDeletable with
     * dirOnly set, so an app without such a folder is passed over. For example,
     * Android/data/com.example.app leads to Android/data/com.example.app/cache.
     */
    public void findAndroidDataCaches(List<File> caches) {
        try {
            // only for Honeycomb+
            if (Build.VERSION.SDK_INT >= 11) {
                // check external storage state
                if (StorageUtil.isExternalStorageMounted()) {
                    File androidData = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                    File folder;
                    String pathTemplate = androidData.getAbsolutePath() + "/%s/cache";
                    if (androidData.isDirectory()) {
                        for (File dir : androidData.listFiles()) {
                            folder = new File(String.format(pathTemplate, dir.getName()));
                            // cache it
                            if (!collectDeletable(folder, true, caches)) {
                                // collectDeletable returns false only when external storage is not
                                // mounted, and then the remaining apps are skipped.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Post-order walk: children are added before their parent, and the parent itself is added
     * last. It returns false only when external storage is not mounted, or when a child returned
     * false, and callers stop on false. A missing file, null, a file the list already holds (so it
     * is listed and counted once), or a non-directory when dirOnly is set returns true so the caller
     * goes on. dirOnly applies only to the top call.
     */
    public boolean collectDeletable(File file, boolean dirOnly, List<File> files) {
        // whether the traversal may go on
        boolean success = false;

        // check external storage state
        if (StorageUtil.isExternalStorageMounted()) {
            // files.contains is a linear search, and File equality compares path names.
            if (file == null || !file.exists() || files.contains(file) || (dirOnly && !file.isDirectory())) {
                return true;
            }

            // traverse sub folders first
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        // stop when a sub folder failed
                        if (!collectDeletable(subFile, false, files)) {
                            return success;
                        }
                    }
                }
            }

            // Added only after its children, so in list order each folder comes after everything
            // inside it.
            files.add(file);
            totalSize += file.length();
            if (listener != null) {
                listener.onScanPath(file.getPath());
            }
            success = true;
        }

        return success;
    }

    /**
     * The flag is cleared again when FreeStorageTask finishes.
     */
    public void startFreeStorage() {
        freeingStorage = true;
        new FreeStorageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same walk as findFilesContaining, but for paths containing ".apk". Found files are not added
     * to totalSize and are not deduplicated. Each one is reported through onApkFound on the thread
     * running the walk.
     */
    public void findApkFiles(File top, List<File> apks) {
        try {
            // don't scan protected system path
            if (!top.canRead() || !top.canExecute())
                return;

            File[] subFiles;
            try {
                subFiles = top.listFiles();
            } catch (Exception e) {
                subFiles = null;
                e.printStackTrace();
            }
            if (subFiles != null) {
                for (File f : subFiles) {
                    if (f != null) {
                        if (f.isDirectory()) {
                            findApkFiles(f, apks);
                        } else {
                            // not protected path?
                            if (!f.getPath().contains("system") && f.getPath().contains(".apk")) {
                                apks.add(f);
                                if (listener != null) {
                                    listener.onApkFound(f.getName());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            // Looked up by name on the package manager's runtime class. If the first lookup
            // throws, the second is not tried. A field left null makes the later invoke throw, and
            // the tasks' catch blocks turn that into an empty list or a zero result.
            packageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", new Class[]{ String.class, IPackageStatsObserver.class });
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", new Class[] { Long.TYPE, IPackageDataObserver.class });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the process is killed, the system does not restart the service until it
        // gets a new start request.
        return START_NOT_STICKY;
    }

    /**
     * Callbacks from the tasks' onPreExecute, onPostExecute and onProgressUpdate run on the main
     * thread. onScanPath and onApkFound are also called straight from the finder methods, on the
     * worker thread during the scan chain.
     */
    public interface CleanerListener {
        public void onCacheScanStart(Context context);
        public void onCacheScanProgress(Context context, int current, int total, String packageName);
        public void onCacheScanDone(Context context, List<SizedEntry> packages);
        public void onJunkFilesFound(List<File> caches);
        public void onScanPath(String path);
        public void onFreeStorageStart(Context context);
        public void onFreeStorageDone(Context context, long size);
        public void onProcessScanDone(Context context, List<SizedEntry> processes);
        public void onProcessScanProgress(Context context, int current, int total, String path);
        public void onApkFilesFound(List<File> apks);
        public void onApkFound(String name);
    }

    /**
     * Hands back the service object itself, so only clients in the same process can use it.
     */
    public class LocalBinder extends Binder {
        public CleanerService getService() {
            // Return this instance of CleanerService so clients can call public methods
            return CleanerService.this;
        }
    }

    private class FreeStorageTask extends AsyncTask<Void, String, Long> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onFreeStorageStart(CleanerService.this);
            }
        }

        protected Long freeStorage(Void... voids) {
            // Holds this worker until onRemoveCompleted fires, so the result is returned only
            // after the request has been answered.
            final CountDownLatch latch = new CountDownLatch(1);
            StatFs fs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            try {
                // Asks for as many bytes as the whole data partition holds, which is block count
                // times block size. The casts to long come before the multiply: 1,000,000 blocks
                // of 4096 bytes is 4,096,000,000, too large for an int.
                freeStorageMethod.invoke(getPackageManager(), Long.valueOf(((long)fs.getBlockCount() * (long)fs.getBlockSize())),
                        new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String fileName, boolean succeeded) {
                                latch.countDown();
                            }
                        }
                );
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
                // the call was not made or failed, so nothing was freed
                return 0L;
            }
            // Returns the total gathered by the scans, not a measured amount. The observer's
            // succeeded flag is not checked.
            return totalSize;
        }

        /**
         * totalSize is zeroed before the listener runs, so getTotalSize already reads 0 inside
         * onFreeStorageDone.
         */
        protected void onStorageFreed(Long freedSize) {
            // reset total size
            totalSize = 0;
            if (listener != null) {
                listener.onFreeStorageDone(CleanerService.this, freedSize);
            }
            freeingStorage = false;
        }

        @Override
        protected Long doInBackground(Void... params) {
            return freeStorage(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            onStorageFreed(result);
        }
    }

    private class RunningProcessTask extends AsyncTask<Void, String, List<SizedEntry>> {
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            scanning = true;
        }

        /**
         * The window is 3600 * 1000 / 30 = 120,000 ms, measured from the stored last boost time.
         * Inside that window the method returns an empty list.
         */
        protected List<SizedEntry> scanRunningProcesses(Void... voids) {
            List<SizedEntry> processes = new ArrayList<SizedEntry>();

            // only scan if 2 minutes since last scan
            long lastMemoryJunkBoostTime = AppSettings.getLastMemoryJunkBoostTime();
            if (System.currentTimeMillis() - lastMemoryJunkBoostTime > (3600 * 1000 / 30)) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE asks for every running service, so a package can appear once
                // per service. The contains check below drops repeats only as far as
                // SizedEntry.equals treats them as equal.
                List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(Integer.MAX_VALUE);
                int total = infos.size();
                for (ActivityManager.RunningServiceInfo i : infos) {
                    String packageName = i.service.getPackageName();
                    // get process size in kb
                    long size = ProcessUtil.getProcessPss(CleanerService.this, i.pid);
                    // The lookup throwing NameNotFoundException skips the entry and its progress
                    // update, so the final current count can end below total. The PSS value is in
                    // kB: 2048 kB becomes 2,097,152 bytes.
                    try {
                        // convert kb to bytes
                        size *= 1024;

                        // ignore system process
                        ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                        // FLAG_SYSTEM has the value 1, so the mask gives 0 or 1, and only apps
                        // without the flag go on.
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                            // also ignore our own process
                            if (!i.process.equals(getPackageName())) {
                                // only when size is of any value
                                if (size > 0) {
                                    SizedEntry process = new SizedEntry(packageName, size);
                                    if (!processes.contains(process)) {
                                        processes.add(process);
                                        totalSize += size;
                                    }
                                }
                            }
                        }

                        // progress
                        publishProgress(String.valueOf(++progress), String.valueOf(total), packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        // ignore
                    }
                }
            }

            return processes;
        }

        protected void onProcessesScanned(List<SizedEntry> processes) {
            if (listener != null) {
                listener.onProcessScanDone(CleanerService.this, processes);
            }
            // This is the last stage, so scanning stays false afterwards.
            scanning = false;
        }

        protected void onProcessProgress(String... values) {
            if (listener != null) {
                // Progress arrives as strings from publishProgress and is parsed back here:
                // current, total, then the package name.
                listener.onProcessScanProgress(CleanerService.this, Integer.parseInt(values[0]), Integer.parseInt(values[1]), values[2]);
            }
        }

        @Override
        protected List<SizedEntry> doInBackground(Void... params) {
            return scanRunningProcesses(params);
        }

        @Override
        protected void onPostExecute(List<SizedEntry> result) {
            onProcessesScanned(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onProcessProgress(values);
        }
    }

    private class ApkScanTask extends AsyncTask<Void, String, List<File>> {
        @Override
        protected void onPreExecute() {
            scanning = true;
        }

        protected List<File> scanApks(Void... voids) {
            // Searches from the external storage root.
            List<File> apks = new ArrayList<File>();
            File external = Environment.getExternalStorageDirectory();
            findApkFiles(external, apks);
            return apks;
        }

        protected void onApksScanned(List<File> apks) {
            if (listener != null) {
                listener.onApkFilesFound(apks);
            }
            scanning = false;
            // The process stage starts only after the listener has the APK list.
            new RunningProcessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        protected void onApkProgress(String... values) {
            if (listener != null) {
                listener.onApkFound(values[0]);
            }
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            return scanApks(params);
        }

        @Override
        protected void onPostExecute(List<File> result) {
            onApksScanned(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onApkProgress(values);
        }
    }

    private class JunkScanTask extends AsyncTask<Void, String, List<File>> {
        @Override
        protected void onPreExecute() {
            scanning = true;
        }

        protected List<File> scanJunk(Void... voids) {
            File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File external = Environment.getExternalStorageDirectory();
            // The list returned by findTempFiles becomes the shared accumulator, and each later
            // finder appends to it.
            List<File> junks = CleanerService.this.findTempFiles(download);
            // A .tmp file under Download was already added by findTempFiles. Its path also
            // contains "tmp", and the contains check here keeps it from being listed or counted
            // twice.
            CleanerService.this.findFilesContaining(external, junks, "tmp");
            // Scan log files
            CleanerService.this.findFilesContaining(external, junks, "log");
            CleanerService.this.findEmptyDirs(external, junks);
            StorageUtil.collectAppCache(junks);
            CleanerService.this.findAndroidDataCaches(junks);
            
            return junks;
        }

        protected void onJunkScanned(List<File> junks) {
            if (listener != null) {
                listener.onJunkFilesFound(junks);
            }
            scanning = false;
            // The APK stage starts once the listener has the junk list.
            new ApkScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        protected void onJunkScanProgress(String... values) {
            if (listener != null) {
                listener.onScanPath(values[0]);
            }
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            return scanJunk(params);
        }

        @Override
        protected void onPostExecute(List<File> result) {
            onJunkScanned(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onJunkScanProgress(values);
        }
    }

    private class CacheSizeTask extends AsyncTask<Void, String, List<SizedEntry>> {
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onCacheScanStart(CleanerService.this);
            }
        }

        /**
         * Starts a fresh total, so figures left from an earlier scan or free request are dropped
         * at the start of each chain.
         */
        protected List<SizedEntry> scanAppCaches(Void... voids) {
            // reset total size
            totalSize = 0;

            final List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // The first report is 0 of the app count with an empty name, so the listener gets the
            // total before any result arrives.
            publishProgress(String.valueOf(0), String.valueOf(apps.size()), "");

            // use a count down latch to sync
            final CountDownLatch latch = new CountDownLatch(apps.size());
            // Observers fill this list from binder threads, so it is locked around both the update
            // and the progress count.
            final List<SizedEntry> results = new ArrayList<SizedEntry>();

            try {
                // Sends one asynchronous size request per installed app. The latch starts at the
                // app count and each callback counts it down once, so await returns after every
                // app has answered. With no apps the count is 0 and await returns at once.
                for (ApplicationInfo app : apps) {
                    packageSizeInfoMethod.invoke(getPackageManager(), app.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            synchronized (results) {
                                // cache and package name
                                String pkgName = stats.packageName;
                                // Only successful results with at least 10 * 1024 = 10,240 bytes
                                // of cache are kept; smaller ones still count toward progress.
                                if (succeeded && stats.cacheSize >= 10 * 1024) {
                                    results.add(new SizedEntry(pkgName, stats.cacheSize));
                                    totalSize += stats.cacheSize;
                                }

                                // add progress
                                publishProgress(String.valueOf(++progress), String.valueOf(apps.size()), pkgName);
                            }
                            // invoke finish
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }
                    });
                }

                // wait for all packageSizeInfoMethod finish
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns a copy, kept apart from the list the observers lock.
            return new ArrayList<SizedEntry>(results);
        }

        protected void onAppCachesScanned(List<SizedEntry> caches) {
            if (listener != null) {
                listener.onCacheScanDone(CleanerService.this, caches);
            }
            // continue next stage of junk scan 
            scanning = false;
            // scanning is cleared and set again at once, because executeOnExecutor runs
            // JunkScanTask's onPreExecute on this thread before it returns.
            new JunkScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        protected void onAppCacheProgress(String... values) {
            if (listener != null) {
                listener.onCacheScanProgress(CleanerService.this, Integer.parseInt(values[0]), Integer.parseInt(values[1]), values[2]);
            }
        }

        @Override
        protected List<SizedEntry> doInBackground(Void... params) {
            return scanAppCaches(params);
        }

        @Override
        protected void onPostExecute(List<SizedEntry> result) {
            onAppCachesScanned(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onAppCacheProgress(values);
        }
    }
}
