/*
 * Checks two ways the app hands off to the system. The settings one-key row pins a launcher
 * shortcut through ShortcutManager. The auto-run list opens an app's details page while
 * SettingsDetailsService shows a floating hint over it. The hint tests work in real time: they set
 * the top task through the ActivityManager shadow and sleep in bounded 10 ms steps until the hint
 * view leaves the window manager. They then drain the main looper so a removal posted there runs
 * before the final check.
 */
package com.cyleto.nboost.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyleto.nboost.autorun.AutoRunActivity;
import com.cyleto.nboost.boost.activity.RocketActivity;
import com.cyleto.nboost.boost.activity.SettingActivity;
import com.cyleto.nboost.boost.common.BoostTask;
import com.cyleto.nboost.boost.service.SettingsDetailsService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAndAutoRunTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SettingsTestSupport.reset();
    }

    private List<ShortcutInfo> pinned() {
        // Read from ShortcutManager on every call, so the assertions see pins made by both the
        // screen and the test.
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void settingsRowPinsTheOneKeyShortcutToRocketActivityOnce() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_one_key_cleaner).performClick();
        // One tap gives exactly one pin, aimed at RocketActivity with the one_key_boost label, and
        // AppSettings records the shortcut.
        assertEquals(1, pinned().size());
        ShortcutInfo shortcut = pinned().get(0);
        assertEquals(RocketActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.one_key_boost), shortcut.getShortLabel().toString());
        assertTrue(AppSettings.isOneKeyWidget());

        // Already pinned (here under another label): the launcher is not asked again.
        app.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(app, shortcut.getId())
                .setShortLabel("mine").setIntent(shortcut.getIntent()).build(), null);
        // The "mine" label surviving BoostTask.start shows that no new pin request replaced the
        // shortcut with that id.
        new BoostTask(app).start();
        assertEquals("mine", pinned().get(0).getShortLabel().toString());
    }

    private void setTopPackage(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Makes pkg the only reported task, with an invented top activity class.
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void floatingHintGoesOnceSettingsIsLeftAfterNoTaskWasReported() throws Exception {
        // No task has been set in this test yet, so the service starts with an empty task list.
        Robolectric.buildService(SettingsDetailsService.class, new Intent("com.cyleto.nboost.showfw")).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The hint is taken to be the newest view the window manager holds.
        View window = wm.getViews().get(wm.getViews().size() - 1);
        // This pause gives the service time to meet the empty task list before any task is
        // reported.
        Thread.sleep(300);
        setTopPackage(app.getPackageName());
        // Waits at most 500 × 10 ms, about five seconds, and stops early once the view is gone.
        for (int i = 0; i < 500 && wm.getViews().contains(window); i++) {
            Thread.sleep(10);
        }
        // Drains main-looper messages so a removal posted there is applied before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!wm.getViews().contains(window));
    }

    @Test
    public void autoRunListsBootAppsAndTapOpensDetailsWithFloatingHint() throws Exception {
        // starter and systemboot get a BOOT_COMPLETED receiver below and quiet gets none;
        // systemboot is a system app, so only starter may be listed.
        SettingsTestSupport.install(app, "com.example.starter", false);
        SettingsTestSupport.install(app, "com.example.quiet", false);
        SettingsTestSupport.install(app, "com.android.systemboot", true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : new String[]{"com.example.starter", "com.android.systemboot"}) {
            ComponentName receiver = new ComponentName(pkg, pkg + ".Boot");
            pm.addReceiverIfNotPresent(receiver);
            pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        // Registers a details activity for ACTION_APPLICATION_DETAILS_SETTINGS with a package:
        // URI, so the opened intent resolves in the shadow package manager.
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");
        pm.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        pm.addIntentFilterForActivity(details, filter);

        AutoRunActivity activity = Robolectric.buildActivity(AutoRunActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.auto_run_list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String label = list.getAdapter().getItem(i).toString();
            // Labels come from the adapter items' toString; neither the system app nor the app
            // without a boot receiver may appear.
            assertTrue(label, !label.equals("systemboot") && !label.equals("quiet"));
            if (label.equals("starter")) row = i;
        }
        assertTrue(row >= 0);
        // A null view is enough for performItemClick, with position and id both equal to the row.
        list.performItemClick(null, row, row);
        // The details page must be opened for a result, with the tapped app's package URI as data.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:com.example.starter", opened.intent.getDataString());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last started service must be SettingsDetailsService with the showfw action; that
        // same intent is then fed to a new service instance.
        Intent hint = started.get(started.size() - 1);
        assertEquals(SettingsDetailsService.class.getName(), hint.getComponent().getClassName());
        assertEquals("com.cyleto.nboost.showfw", hint.getAction());

        // The hint shows while Settings is on top and goes once it leaves.
        setTopPackage("com.android.settings");
        Robolectric.buildService(SettingsDetailsService.class, hint).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View window = wm.getViews().get(wm.getViews().size() - 1);
        // The overlay's button carries the settings_float_hint text.
        assertEquals(app.getString(R.string.settings_float_hint),
                ((Button) window.findViewById(R.id.float_textView)).getText().toString());
        Thread.sleep(300);
        // After 300 ms with Settings on top the hint must still be there.
        assertTrue(wm.getViews().contains(window));
        setTopPackage(app.getPackageName());
        for (int i = 0; i < 500 && wm.getViews().contains(window); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!wm.getViews().contains(window));
    }
}
