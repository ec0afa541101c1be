/*
 * Tests the work MainService, AlarmReceiver and CleanManager do in the background under
 * Robolectric: auto clean after the screen turns off, database copy and alarms when the service is
 * created, the RAM alert notification and what tapping it does, the alert's threshold rule, the
 * cached used percent, and which apps a clean kills. SettingsTestSupport resets shared state
 * before each test, fakes memory and running apps, and reports the last package killed. The screen
 * helper routes a screen broadcast through the app's receiver and then passes the one service
 * start it produces to the controller by hand.
 */
package com.cyleto.nboost.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyleto.nboost.boost.activity.RocketActivity;
import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.receiver.AlarmReceiver;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.AsyncHandlerThread;
import com.cyleto.nboost.boost.util.RamThresholdStore;
import com.cyleto.nboost.whitelist.WhiteListProvider;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Bytes in one megabyte, for the memory sizes given to the fake.
     */
    private static final long MB = 1024 * 1024;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SettingsTestSupport.reset();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ScheduledAlarm alarm(String action) {
        // The last matching alarm is kept, so after a reschedule the newest entry is returned;
        // null if none matches.
        ScheduledAlarm last = null;
        for (ScheduledAlarm a : alarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) last = a;
        }
        return last;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Broadcasts a screen change and hands the service the one start that its receiver asks for. */
    private void screen(ServiceController<MainService> service, String action) {
        // Clearing the earlier starts first means only the start caused by this broadcast is
        // counted.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> starts = shadowOf(app).getAllStartedServices();
        assertEquals(1, starts.size());
        Intent start = starts.get(0);
        assertEquals(action, start.getStringExtra("Screen_Status"));
        // The recorded start intent is passed to the service by hand, so that the command handler
        // runs.
        service.withIntent(start).startCommand(0, 1);
    }

    @Test
    public void screenOffWithAutoCleanCleansAfterThreeMinutesAndScreenOnToasts() {
        // Turns auto clean on through the on_off flag in the clean preferences.
        app.getSharedPreferences("clean", 0).edit().putBoolean("on_off", true).commit();
        SettingsTestSupport.setMemory(app, 2048 * MB, 1024 * MB);
        SettingsTestSupport.run(app, "com.example.game");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        screen(service, Intent.ACTION_SCREEN_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        // At 170 seconds nothing has been killed yet; by 185 seconds the game has been, so the
        // clean fires between the two.
        assertNull(SettingsTestSupport.killed(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("com.example.game", SettingsTestSupport.killed(app));
        screen(service, Intent.ACTION_SCREEN_ON);
        // Turning the screen on shows a toast with the amount freed by the earlier clean.
        assertEquals(app.getString(R.string.prompt_desc, "1M"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceCreationCopiesDatabasesAndRecordsRam_bindAndStartScheduleAlarms() {
        // The application binds the service when it starts, before the test runs.
        assertFalse("MainApplication binds MainService", shadowOf(app).getBoundServiceConnections().isEmpty());
        SettingsTestSupport.setMemory(app, 3072 * MB, 1024 * MB);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // The database copy and the RAM record run on the async handler thread, so that looper is
        // idled before the checks.
        shadowOf(AsyncHandlerThread.getHandler().getLooper()).idle();
        assertTrue(new File(app.getApplicationInfo().dataDir, "databases/pkg_info.db").exists());
        assertEquals(3072 * MB, AppSettings.getRamSize(app));

        long now = System.currentTimeMillis();
        service.bind();
        ScheduledAlarm check = alarm("com.cyleto.ramobserver");
        // Binding schedules the RAM check 20 minutes ahead, checked to within one second.
        assertEquals(now + 20 * 60 * 1000, check.triggerAtTime, 1000);
        assertNull(alarm("daily_sign"));
        service.startCommand(0, 1);
        // The daily alarm appears only after a start command and repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("daily_sign").interval);
    }

    @Test
    public void ramAlertNotifiesAndItsTapCleansInRocketActivity() {
        SettingsTestSupport.setMemory(app, 1000 * MB, 50 * MB);
        SettingsTestSupport.run(app, "com.example.game");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("com.cyleto.ramobserver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals(app.getString(R.string.ram_notification_text, "90%"),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RocketActivity.class.getName(), tap.getComponent().getClassName());
        // Starting RocketActivity from the tap intent runs the clean at once, shows the amount
        // freed, and finishes the activity.
        Activity rocket = Robolectric.buildActivity(RocketActivity.class, tap).setup().get();
        assertEquals("com.example.game", SettingsTestSupport.killed(app));
        assertEquals(app.getString(R.string.rocket_freed, "0 B"), ShadowToast.getTextOfLatestToast());
        assertTrue(rocket.isFinishing());
    }

    @Test
    public void alertNeedsTheSwitchAndMoreThanTheThreshold_nextCheckIn10To20Minutes() {
        RamThresholdStore.setThreshold(app, 80);
        // Round one has 200 of 1000 free, which is 80 percent used, not above the threshold; round
        // two has 85 percent but the switch off; only round three alerts.
        long[] avail = {200, 150, 150};
        boolean[] ramSwitch = {true, false, true};
        for (int i = 0; i < 3; i++) {
            SettingsTestSupport.setMemory(app, 1000, avail[i]);
            AppSettings.setRamSwitch(app, ramSwitch[i]);
            long now = System.currentTimeMillis();
            new AlarmReceiver().onReceive(app, new Intent("com.cyleto.ramobserver"));
            assertEquals(i == 2 ? 1 : 0, notifications().size());
            // The delay is measured from just before the receive, with one second of slack above
            // 20 minutes.
            long delay = alarm("com.cyleto.ramobserver").triggerAtTime - now;
            assertTrue(delay + " ms", delay >= 10 * 60 * 1000 && delay < 20 * 60 * 1000 + 1000);
        }
        // The notification shows the threshold, 80 percent, not the 85 percent in use.
        assertEquals(app.getString(R.string.ram_notification_text, "80%"),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void usedPercentComesFromMemoryInfoAndIsKeptUntilRefreshed() {
        SettingsTestSupport.setMemory(app, 4000, 1000);
        // 4000 total with 1000 free is 75 percent used.
        assertEquals(75, CleanManager.getInstance().getUsedPercent(true));
        SettingsTestSupport.setMemory(app, 4000, 400);
        // Without a refresh the cached 75 is returned; refreshing gives 3600 of 4000 used, which
        // is 90.
        assertEquals(75, CleanManager.getInstance().getUsedPercent(false));
        assertEquals(90, CleanManager.getInstance().getUsedPercent(true));
    }

    @Test
    public void cleanKillsOnlyNonSystemAppsOffTheIgnoreList() {
        ContentValues row = new ContentValues();
        row.put("pkg", "com.example.kept");
        row.put("flag", 1);
        // Adds com.example.kept to the white list with flag 1.
        app.getContentResolver().insert(WhiteListProvider.CONTENT_URI, row);
        // Only the last kill is recorded, so each package that must survive comes after the one to kill.
        SettingsTestSupport.run(app, "com.example.game", "com.example.kept", "!com.android.phone", app.getPackageName());
        CleanManager.getInstance().clean();
        assertEquals("com.example.game", SettingsTestSupport.killed(app));
    }
}
