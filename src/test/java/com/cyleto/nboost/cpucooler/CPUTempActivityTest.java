/*
 * Robolectric tests for CPUTempActivity. They cover the temperature count-down while a busy app is
 * closed, the two-minute skip after a full run, the stopping of timers and the arc when the screen
 * goes away, and the rule that the process list appears only after system packages are filtered
 * out. Each test starts from CoolerTestSupport.reset with one thermal zone reading 45000.
 * processes reads the activity's private list by reflection; it stays null until the loading
 * thread publishes it.
 */
package com.cyleto.nboost.cpucooler;

import static com.cyleto.nboost.cpucooler.CoolerTestSupport.am;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.SystemPackageFilter;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyleto.nboost.cpucooler")
public class CPUTempActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = CoolerTestSupport.reset();
        // A reading of 45000 is shown as "45.0 ", the value in thousandths of a degree, with a
        // trailing space.
        CoolerTestSupport.zone("thermal_zone0", "cpu-thermal", "45000");
    }

    private static String text(CPUTempActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Map<String, Object>> processes(CPUTempActivity activity) {
        return ReflectionHelpers.getField(activity, "processes");
    }

    @Test
    public void temperatureScreenClosesTheBusyAppAndShowsTheLowestReading() throws Exception {
        // On Android before 5.1 the screen lists running apps through ActivityManager; this JVM
        // stands in for the busy app, so /proc holds its CPU times.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        CoolerTestSupport.install(app, "com.example.busyapp");
        shadowOf(am(app)).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
                "com.example.busyapp", (int) ProcessHandle.current().pid(), new String[]{"com.example.busyapp"})));
        // Keeps the other cores busy too, so the app's measured share is well above 5 %.
        final AtomicBoolean burning = new AtomicBoolean(true);
        // Starts one spinning thread per extra core, and at least one. The finally block stops
        // them even if a wait times out.
        for (int i = 1; i < Math.max(2, Runtime.getRuntime().availableProcessors()); i++) {
            new Thread(() -> { while (burning.get()) { Math.sqrt(Math.random()); } }).start();
        }
        final CPUTempActivity activity;
        final View arc;
        try {
            activity = Robolectric.buildActivity(CPUTempActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            assertEquals("45.0 ", text(activity, R.id.tvTemperature));
            // The lower reading is written after the first display, so the run ends at 41.
            CoolerTestSupport.zone("thermal_zone0", "cpu-thermal", "41000");
            arc = activity.findViewById(R.id.scv_cooling);
            // ProcessCooler's timer runs in real time, and Robolectric reverses the arc only once
            // (1.7 s in), so the clock waits there for the app's share to be measured.
            CoolerTestSupport.waitFor(1, () -> processes(activity) != null);
            // A short real-time pause, then about half a second of looper time, so the arc reaches
            // its reversal while the app's share is still being measured.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(550, TimeUnit.MILLISECONDS);
            CoolerTestSupport.waitFor(1, () -> processes(activity).get(0).containsKey("finalValue"));
            // The arc starts fading once the measured share has come in.
            CoolerTestSupport.waitFor(100, () -> arc.getAlpha() < 1f);
        } finally {
            burning.set(false);
        }
        assertEquals(View.VISIBLE, arc.getVisibility());
        List<String> shown = new ArrayList<String>();
        shown.add(text(activity, R.id.tvTemperature));
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.ads_recyclerview);
        // Up to 600 steps of 100 ms, 60 seconds of looper time, until the result cards appear,
        // recording each new temperature text.
        for (int i = 0; i < 600 && cards.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            String now = text(activity, R.id.tvTemperature);
            if (!now.equals(shown.get(shown.size() - 1))) {
                shown.add(now);
            }
        }
        // 45 to 41 in five equal steps of 0.8: 45.0, 44.2, 43.4, 42.6, 41.8, 41.0.
        assertEquals(Arrays.asList("45.0 ", "44.2 ", "43.4 ", "42.6 ", "41.8 ", "41.0 "), shown);
        // getBackgroundPackage holds the package last passed to killBackgroundProcesses, so the
        // busy app was closed.
        assertEquals("com.example.busyapp", shadowOf(am(app)).getBackgroundPackage());
        assertEquals("41.0 ", text(activity, R.id.tv_finish_temp));
        // 45.0 minus 41.0 gives a drop of 4.0, shown with a leading space.
        assertEquals(" 4.0", text(activity, R.id.ads_subtitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_style5).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar_result).getVisibility());
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertTrue(cards.getAdapter().getItemCount() > 0);
    }

    @Test
    public void withinTwoMinutesOfAFullRunThePanelShowsAtOnce() throws Exception {
        CPUTempActivity full = Robolectric.buildActivity(CPUTempActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        full.onBackPressed();
        // Leaving after a full run stores the current clock as the cool-down time.
        long backTime = AppSettings.getCoolDownBackPressedTime(app);
        assertEquals(ShadowSystem.currentTimeMillis(), backTime);

        // 119 seconds later is still inside the 120-second window, so the next screen skips the
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(119, TimeUnit.SECONDS);
        CPUTempActivity again = Robolectric.buildActivity(CPUTempActivity.class).setup().get();
        CoolerTestSupport.idle(10);
        // Skipped: the cooling layout is hidden, the panel shows and no temperature is read.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_cooling).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ads_style6).getVisibility());
        assertEquals("", text(again, R.id.tvTemperature));
        // Leaving a screen that skipped the run does not move the window.
        again.onBackPressed();
        assertEquals(backTime, AppSettings.getCoolDownBackPressedTime(app));

        // Two more seconds put the clock 121 seconds past the stored time, outside the window, so
        // a full run starts.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        CPUTempActivity later = Robolectric.buildActivity(CPUTempActivity.class).setup().get();
        CoolerTestSupport.idle(10);
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_cooling).getVisibility());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.ads_style6).getVisibility());
        assertEquals("45.0 ", text(later, R.id.tvTemperature));
    }

    @Test
    public void leavingTheScreenStopsItsTimerAndItsArc() throws Exception {
        // No other app runs, so nothing ends the arc while the screen is shown.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        // Snapshot of the live threads, so only threads started by this screen are checked below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<CPUTempActivity> screen = Robolectric.buildActivity(CPUTempActivity.class).setup();
        ShadowCoolingView arc = (ShadowCoolingView) screen.get().findViewById(R.id.scv_cooling);
        CoolerTestSupport.idle(1);
        // A new size while the arc runs sets up a new arc.
        arc.layout(0, 0, arc.getWidth() + 10, arc.getHeight());
        CoolerTestSupport.idle(1);
        screen.pause().stop().destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // "Timer-" is the default name prefix of java.util.Timer threads; each one started
            // here must end within a second of destroy.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(1000);
                assertFalse(t.getName() + " still runs", t.isAlive());
            }
        }
        final int[] updates = {0};
        // After destroy, a further second of frames must deliver no arc update.
        arc.setUpdateListener(() -> updates[0]++);
        CoolerTestSupport.idle(1);
        assertEquals(0, updates[0]);
    }

    /** Holds the screen's loading thread at its first system-package check until the test lets it go. */
    @Implements(SystemPackageFilter.class)
    public static class PausedFilter {
        /**
         * Each latch has a count of 1: reached opens on the first check, and resume opens once the
         * test has looked.
         */
        static final CountDownLatch reached = new CountDownLatch(1), resume = new CountDownLatch(1);

        @Implementation
        protected static boolean isSystemPackage(String pkg) throws InterruptedException {
            reached.countDown();
            // Waits at most five seconds, then goes on even if the test never releases it.
            resume.await(5, TimeUnit.SECONDS);
            // Hands over to the real method, so the filtering result itself is unchanged.
            return Shadow.directlyOn(SystemPackageFilter.class, "isSystemPackage", ClassParameter.from(String.class, pkg));
        }
    }

    @Test
    @Config(instrumentedPackages = "com.cyleto.nboost.boost.util", shadows = PausedFilter.class)
    public void theScreenSeesTheProcessListOnlyOnceSystemAppsAreOut() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        // The only running process is a system package.
        shadowOf(am(app)).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(
                "com.android.phone", 4321, new String[]{"com.android.phone"})));
        final CPUTempActivity activity = Robolectric.buildActivity(CPUTempActivity.class).setup().get();
        assertTrue(PausedFilter.reached.await(5, TimeUnit.SECONDS));
        try {
            // While the loading thread is held inside the filter, the activity has published no
            // list yet.
            assertNull(processes(activity));
        } finally {
            PausedFilter.resume.countDown();
        }
        CoolerTestSupport.waitFor(1, () -> processes(activity) != null);
        // Once filtering is done the system process is gone, leaving an empty list.
        assertEquals(0, processes(activity).size());
    }
}
