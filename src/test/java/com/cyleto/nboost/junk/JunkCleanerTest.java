/*
 * Runs the junk cleaner's service and screen under Robolectric to check what the scan lists, how
 * selection changes the sizes, what a clean deletes, frees and kills, and how each file finder
 * matches paths. setUp deletes and remakes a relative folder as the mounted external storage, then
 * creates one CleanerService and registers its binder, so the screen the tests start binds to that
 * same instance and the tests can read its totals and listener. fill supplies packages with cache
 * sizes, running services and files chosen to land on both sides of each rule. startScreen gives
 * every package size stats, builds the activity and polls until a result or the empty-result
 * fragment appears. Two shadows stand in for the system's free-storage call and process memory
 * query.
 */
package com.cyleto.nboost.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.widget.PinnedHeaderExpandableListView;
import com.stranger.twoboost.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The junk cleaner on files made under a mounted external storage (a folder whose path holds none
 * of the words the finders look for, which Robolectric's /tmp folders would), installed packages
 * with sizes, and running services whose PSS in KB is their pid (the shadow below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JunkCleanerTest.FreeingPackageManager.class, JunkCleanerTest.PssActivityManager.class})
public class JunkCleanerTest {
    // CACHED can hold a large cache, TINY holds one just under 10 KB, RUNNING has running
    // services, and SYS is installed with the system flag.
    static final String CACHED = "com.example.cached";
    static final String TINY = "com.example.tiny";
    static final String RUNNING = "com.example.running";
    static final String SYS = "com.example.sys";

    /** The system's answer to a request to free storage, which Robolectric never gives. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static so that tests can read the size after the cleaner's call; setUp sets it back to 0
         * for each test.
         */
        static long requested;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            requested = size;
            try {
                // Reports success at once on the calling thread, so the observer the cleaner
                // passes in runs before this method returns.
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Implements(ActivityManager.class)
    public static class PssActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid is read, and the PSS it reports equals that pid, so a service
            // with pid 300 measures 300 KB.
            info.otherPss = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    private Application app;
    // The relative folder that stands in for external storage; every file the tests make is
    // written under it.
    private File sd;
    // The single service instance shared by the tests and by each screen that binds.
    private CleanerService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Relative, so the finders, which match anywhere in a path, never see the folders above it.
        sd = new File("target/junk-sd");
        // Removes anything left by an earlier run before the folder is made again.
        delete(sd);
        sd.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FreeingPackageManager.requested = 0;
        // The data directory gets 1,000,000 blocks, which the clean test expects to be requested
        // in full.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 0, 0);
        // AppSettings keeps its preferences across tests; the memory scan needs two minutes since a clean
        AppSettings.setLastMemoryJunkBoostTime(0);

        // The service is built directly so that tests can call its finders without a screen.
        service = Robolectric.buildService(CleanerService.class).create().get();
        // Registering this binder makes a bindService call from the screen return the same
        // service, so the screen and the test see one scan.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CleanerService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        delete(sd);
    }

    /** Packages with cache sizes, running services, and junk files; withCache false drops App Cache. */
    private void fill(boolean withCache) throws Exception {
        // With withCache false, CACHED reports no cache, and since TINY is below 10 KB the App
        // Cache group is left with nothing.
        addPackage(CACHED, 0, withCache ? 50 * 1024 : 0);
        addPackage(TINY, 0, 10 * 1024 - 1);
        addPackage(RUNNING, 0, 0);
        addPackage(SYS, ApplicationInfo.FLAG_SYSTEM, 0);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        services.add(service(RUNNING, 300, RUNNING));
        // A second service of the same package in another process, pid 700, checks that the
        // package gets only one row.
        services.add(service(RUNNING, 700, RUNNING + ":remote"));
        services.add(service(SYS, 800, SYS));
        // Services of this app's own package are also added, so the test can check that the scan
        // leaves them out.
        services.add(service(app.getPackageName(), 900, app.getPackageName()));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);

        // Each file is sized or placed to fall on one side of a rule: small.tmp is under 4 KB,
        // keep.txt matches nothing, system/old.tmp is under a protected path, and data.dat sits
        // outside an app cache.
        file("big.tmp", 8000);
        file("small.tmp", 100);
        file("notes/app.log", 5000);
        file("keep.txt", 5000);
        file("system/old.tmp", 5000);
        file("old.apk", 6000);
        file("Android/data/" + CACHED + "/cache/img.dat", 6000);
        file("Android/data/" + RUNNING + "/files/data.dat", 6000);
        new File(sd, "empty").mkdirs();
        // thumb.bin goes in the app's own cache directory, not under external storage.
        writeFile(new File(app.getCacheDir(), "thumb.bin"), 4096);

        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        archive.applicationInfo.nonLocalizedLabel = "Old Game";
        // The archive info is registered at the exact absolute path of old.apk, since the APK row
        // looks up its label by the item's path.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(sd, "old.apk").getAbsolutePath(), archive);
    }

    @Test
    public void scanListsWhatEachStageFound() throws Exception {
        fill(true);
        SystemTrashActivity activity = startScreen();
        JunkListAdapter adapter = adapter(activity);

        // Each group is shown only when its stage found something; here all four have items, in
        // this order.
        assertEquals(Arrays.asList("App Cache", "Temp Files", "Obsolete Apks", "Memory Boost"), titles(adapter));
        assertTrue(list(activity).isGroupExpanded(0));
        // caches under 10 KB are left out
        assertEquals(Arrays.asList(CACHED), names(adapter, 0));
        List<String> temp = names(adapter, 1);
        assertTrue(temp.toString(), temp.containsAll(Arrays.asList("big.tmp", "app.log", "img.dat", "thumb.bin")));
        // under the 4 KB floor, no match, a protected path, another app's non-cache files
        for (String miss : new String[]{"small.tmp", "keep.txt", "old.tmp", "data.dat", "old.apk"}) {
            assertFalse(miss, temp.contains(miss));
        }
        assertEquals(Arrays.asList("old.apk"), names(adapter, 2));
        // two services of one package give one row, sized by the first; system and own processes are left out
        assertEquals(Arrays.asList(RUNNING), names(adapter, 3));
        // The row is sized from the first service: pid 300 gives 300 KB, 307,200 bytes, from the
        // PSS shadow.
        assertEquals(300 * 1024, item(adapter, 3, 0).size);

        // the APK row is labelled from the archive at the item's path
        View apkRow = adapter.getChildView(2, 0, false, null, list(activity));
        assertEquals("Old Game", text(apkRow, R.id.tvNameFile));

        long total = service.getTotalSize();
        // Only a lower bound is checked, since listed folders add their own on-disk length, which
        // depends on the file system.
        assertTrue(total >= 50 * 1024 + 8000 + 100 + 5000 + 6000 + 4096 + 300 * 1024);
        assertEquals(StorageUtil.formatSize(total), text(activity.getWindow().getDecorView(), R.id.tvTotalSize));
        assertEquals("Selected:" + StorageUtil.formatSize(total), text(activity.getWindow().getDecorView(), R.id.tvSelectedSize));
        // The progress bar is expected to be full once the scan has finished.
        assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.progressbar1)).getProgress());
        assertTrue(activity.findViewById(R.id.ll_bottom_system_trash).isEnabled());
    }

    @Test
    public void nothingFoundShowsTheResultAtOnce() throws Exception {
        SystemTrashActivity activity = startScreen();
        // With nothing found the list stays empty and the result fragment shows a zero total.
        assertEquals(0, adapter(activity).getGroupCount());
        assertNotNull(shownText(activity, "0 B Cleaned"));
    }

    @Test
    public void aClosedScreenLeavesTheServiceButANewerScreenKeepsItsListener() throws Exception {
        // the junk card on a result opens a new screen before the old one closes
        ActivityController<SystemTrashActivity> first = Robolectric.buildActivity(SystemTrashActivity.class).setup();
        ActivityController<SystemTrashActivity> second = Robolectric.buildActivity(SystemTrashActivity.class).setup();
        // Destroying the older screen must not clear the listener that the newer one has set.
        first.pause().stop().destroy();
        assertSame(second.get(), ReflectionHelpers.getField(service, "listener"));
        second.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(service, "listener"));
        // The test ends only when the service reports no scan running, once both screens are gone.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !service.isScanning();
            }
        });
    }

    @Test
    public void aTempFileInDownloadIsListedAndCountedOnce() throws Exception {
        // the public Downloads directory lies on the mounted storage, as on a phone
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_FILES_DIR", sd.toPath());
        file(Environment.DIRECTORY_DOWNLOADS + "/movie.tmp", 8000);
        SystemTrashActivity activity = startScreen();
        assertEquals(Arrays.asList("movie.tmp"), names(adapter(activity), 0));
        // One row and 8000 bytes, not 16000, shows that the file is counted once even though it is
        // reached by two routes.
        assertEquals(8000, service.getTotalSize());
    }

    @Test
    public void aTempFileOrEmptyFolderInAnAppCacheIsListedAndCountedOnce() throws Exception {
        // the scan's finders fill one list in this order; on a phone they all see the same paths
        File cache = file("Android/data/p1/cache/a.tmp", 100).getParentFile();
        File empty = new File(cache, "empty");
        empty.mkdirs();
        List<File> found = new ArrayList<>();
        // The three finders add to one list, as the scan does; each path must be added only once.
        service.findFilesContaining(sd, found, "tmp");
        service.findEmptyDirs(sd, found);
        service.collectDeletable(cache, true, found);
        // a.tmp and the empty folder are already present, so collectDeletable adds just the cache
        // folder itself.
        assertEquals(Arrays.asList(new File(cache, "a.tmp"), empty, cache), found);
        // The total adds each path once: 100 bytes plus the two folders' lengths.
        assertEquals(100 + empty.length() + cache.length(), service.getTotalSize());
    }

    @Test
    public void aFreeStorageCallThatFailsReportsNothingFreed() throws Exception {
        file("big.tmp", 8000);
        // Finding big.tmp gives the service something to clean before the free-storage run.
        service.findFilesContaining(sd, new ArrayList<File>(), "tmp");
        // the system has no free-storage method
        ReflectionHelpers.setField(service, "freeStorageMethod", null);
        // -1 is a marker that no reported size can equal, so waitFor can tell when the callback
        // has run.
        final long[] freed = {-1};
        // An activity subclass is used only as a listener; it overrides the one callback the test
        // reads.
        service.setListener(new SystemTrashActivity() {
            @Override
            public void onFreeStorageDone(Context context, long size) {
                freed[0] = size;
            }
        });
        service.startFreeStorage();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return freed[0] != -1;
            }
        });
        assertEquals(0, freed[0]);
    }

    @Test
    public void checksGoToTheListOfTheGroupsType() throws Exception {
        fill(false);
        SystemTrashActivity activity = startScreen();
        JunkListAdapter adapter = adapter(activity);
        // no App Cache group, so positions and types differ: 0 temp files, 1 APKs, 2 memory
        assertEquals(Arrays.asList("Temp Files", "Obsolete Apks", "Memory Boost"), titles(adapter));
        // After the scan every item is selected, so this is the full selected size.
        long all = adapter.getSelectedSize();

        // Group 1 holds the APKs here, so the checkbox must act on the APK list by the group's
        // type, not by its position.
        CheckBox apks = (CheckBox) adapter.getGroupView(1, false, null, list(activity)).findViewById(R.id.cbNext);
        apks.setChecked(false);
        assertFalse(item(adapter, 1, 0).selected);
        assertTrue(item(adapter, 0, 0).selected && item(adapter, 2, 0).selected);
        // Unchecking the APK group takes off the 6000-byte APK only.
        assertEquals(all - 6000, adapter.getSelectedSize());
        assertEquals("Selected:" + StorageUtil.formatSize(all - 6000), text(activity.getWindow().getDecorView(), R.id.tvSelectedSize));

        int big = names(adapter, 0).indexOf("big.tmp");
        ((CheckBox) adapter.getChildView(0, big, false, null, list(activity)).findViewById(R.id.cbBoxFile)).setChecked(false);
        assertFalse(item(adapter, 0, big).selected);
        assertEquals(all - 6000 - 8000, adapter.getSelectedSize());
        assertEquals("Selected:" + StorageUtil.formatSize(all - 14000), text(activity.getWindow().getDecorView(), R.id.tvSelectedSize));

        // Checking the APK group again selects its item but leaves big.tmp, which is in another
        // group, unselected.
        apks.setChecked(true);
        assertTrue(item(adapter, 1, 0).selected);
        assertFalse(item(adapter, 0, big).selected);
    }

    @Test
    public void cleanDeletesFreesKillsAndShowsTheResult() throws Exception {
        fill(true);
        final SystemTrashActivity activity = startScreen();
        final JunkListAdapter adapter = adapter(activity);
        // The expected text is taken from the total before the clean starts.
        String expected = StorageUtil.formatSize(service.getTotalSize()) + " Cleaned";
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // The clean runs in the background; waitFor polls until the APK is gone, RUNNING has been
        // killed as a background package, storage has been requested and the result fragment is
        // shown.
        activity.findViewById(R.id.ll_bottom_system_trash).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !new File(sd, "old.apk").exists() && RUNNING.equals(shadowOf(am).getBackgroundPackage())
                        && FreeingPackageManager.requested > 0 && activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview) != null;
            }
        });
        // the whole data partition: 1,000,000 blocks of 4 KB, past the int range
        assertEquals(4096000000L, FreeingPackageManager.requested);
        assertFalse(new File(sd, "big.tmp").exists());
        assertFalse(new File(sd, "notes/app.log").exists());
        assertFalse(new File(app.getCacheDir(), "thumb.bin").exists());
        // unlisted files stay: under the 4 KB floor, or no match
        assertTrue(new File(sd, "small.tmp").exists());
        assertTrue(new File(sd, "keep.txt").exists());
        // The clean records its time, which also delays the next memory scan.
        assertTrue(AppSettings.getLastMemoryJunkBoostTime() > 0);
        // After the clean the first group is collapsed.
        assertFalse(item(adapter, 0, 0).getExpanded());
        assertNotNull(shownText(activity, expected));
    }

    @Test
    public void findersMatchAndMiss() throws Exception {
        // findTempFiles searches subfolders too, so z.tmp is found and y.txt is not; names sorts
        // both lists, so order does not matter.
        File a = file("a/x.tmp", 10).getParentFile();
        file("a/y.txt", 10);
        file("a/sub/z.tmp", 10);
        assertEquals(names(Arrays.asList(new File(a, "x.tmp"), new File(a, "sub/z.tmp"))), names(service.findTempFiles(a)));

        file("b/catalog/readme.txt", 10);
        file("b/system/trace.log", 10);
        file("b/c.log", 10);
        List<File> found = new ArrayList<>();
        // c.log matches by name, readme.txt matches through its folder name, and trace.log is
        // skipped because it is under system.
        service.findFilesContaining(new File(sd, "b"), found, "log");
        // a folder name counts as part of the path
        assertEquals(names(Arrays.asList(new File(sd, "b/catalog/readme.txt"), new File(sd, "b/c.log"))), names(found));

        new File(sd, "c/outer/inner").mkdirs();
        new File(sd, "c/system_empty").mkdirs();
        file("c/full/f.txt", 10);
        // Only the innermost empty folder is listed: outer holds inner, system_empty is under a
        // protected name, and full holds a file.
        assertEquals(Arrays.asList(new File(sd, "c/outer/inner")), service.findEmptyDirs(new File(sd, "c"), new ArrayList<File>()));

        file("d/old.apk", 10);
        file("d/system/base.apk", 10);
        file("d/apk.txt", 10);
        found.clear();
        // apk.txt is not listed because apk is in its name but is not its extension, and base.apk
        // is not listed because it is under system.
        service.findApkFiles(new File(sd, "d"), found);
        assertEquals(Arrays.asList(new File(sd, "d/old.apk")), found);

        file("Android/data/p1/cache/i/img.dat", 10);
        file("Android/data/p2/files/f.dat", 10);
        found.clear();
        service.findAndroidDataCaches(found);
        // The expected paths are absolute, built from the storage root.
        File cache = new File(sd.getAbsoluteFile(), "Android/data/p1/cache");
        // Contents come before the folders that hold them: the file, then folder i, then the cache
        // folder; p2's files folder is not listed.
        assertEquals(Arrays.asList(new File(cache, "i/img.dat"), new File(cache, "i"), cache), found);

        // With the storage removed, no app data caches are searched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        found.clear();
        service.findAndroidDataCaches(found);
        assertTrue(found.isEmpty());
    }

    private SystemTrashActivity startScreen() throws Exception {
        // Stats must exist before the screen starts, because the scan asks for each package's
        // size.
        giveEveryPackageStats();
        final SystemTrashActivity activity = Robolectric.buildActivity(SystemTrashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Either the selected size is shown when something was found, or the result
                // fragment is shown when nothing was.
                return activity.findViewById(R.id.tvSelectedSize).getVisibility() == View.VISIBLE
                        || activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview) != null;
            }
        });
        return activity;
    }

    /** The system answers a size request only for packages it has sizes of. */
    @SuppressWarnings("unchecked")
    private void giveEveryPackageStats() throws Exception {
        // The shadow keeps its size stats in a static private map, which is reached by reflection;
        // packages that already have stats keep them.
        Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
        field.setAccessible(true);
        Map<String, PackageStats> stats = (Map<String, PackageStats>) field.get(null);
        for (ApplicationInfo info : app.getPackageManager().getInstalledApplications(0)) {
            if (!stats.containsKey(info.packageName)) {
                stats.put(info.packageName, new PackageStats(info.packageName));
            }
        }
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Each round moves the main looper on 50 ms and sleeps 5 ms so background threads can
        // advance; after 1000 rounds the assert fails with the message "timed out".
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.call());
    }

    private void addPackage(String name, int flags, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // The given flags are combined with FLAG_INSTALLED.
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, int pid, String process) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Service");
        info.pid = pid;
        info.process = process;
        return info;
    }

    private File file(String path, int size) throws Exception {
        return writeFile(new File(sd, path), size);
    }

    private static File writeFile(File file, int size) throws Exception {
        // Makes the parent folders first and fills the file with size zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    // Deletes children before their folder, since File.delete fails on a folder that is not empty.
    private static void delete(File file) {
        File[] subs = file.listFiles();
        if (subs != null) {
            for (File sub : subs) {
                delete(sub);
            }
        }
        file.delete();
    }

    private static JunkListAdapter adapter(SystemTrashActivity activity) {
        return (JunkListAdapter) list(activity).getExpandableListAdapter();
    }

    private static PinnedHeaderExpandableListView list(SystemTrashActivity activity) {
        return (PinnedHeaderExpandableListView) activity.findViewById(R.id.lvSystemTrash);
    }

    private static JunkItem item(JunkListAdapter adapter, int group, int child) {
        return (JunkItem) adapter.getChild(group, child);
    }

    private static List<String> titles(JunkListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(((JunkGroup) adapter.getGroup(i)).getTitle());
        }
        return titles;
    }

    private static List<String> names(JunkListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            names.add(item(adapter, group, i).name);
        }
        return names;
    }

    // Paths are sorted so two lists compare equal whatever order the finder used.
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getPath());
        }
        java.util.Collections.sort(names);
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView shownText(SystemTrashActivity activity, String text) {
        // The result is looked for in the fragment in the boosting root view; with no fragment
        // there, the method returns null.
        android.app.Fragment result = activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview);
        return result == null ? null : find(result.getView(), text);
    }

    // Searches depth-first for a TextView whose text equals the given string exactly, and returns
    // the first one found or null.
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
