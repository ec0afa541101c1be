/*
 * Robolectric tests that drive the three accessibility services through broadcasts and a built
 * active window. connect creates a service and calls its protected onServiceConnected by
 * reflection. Window is a root node whose text search scans a fixed child list, ignoring case.
 * finishes reads the FINISH flag of every answer broadcast. Each test sets the root, sends a
 * request, advances the main looper's clock, then checks which nodes were clicked, which global
 * actions were performed and which answers were sent.
 */
package com.cyleto.nboost.boost.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyleto.nboost.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The test plays the overlay (it sends "BROADCAST_FORCE_STOP") and the system (it sets the active
 * window's nodes); the services click, press back and answer with "BROADCAST_ACCESSIBILITY".
 */
@RunWith(RobolectricTestRunner.class)
public class BoostAccessibilityServiceTest {

    /** A window's root whose text search covers its children, as the system's does. */
    static class Window extends AccessibilityNodeInfo {
        /**
         * Fixed-size list built from the constructor's arguments; the services only see these
         * nodes through the text search.
         */
        final List<AccessibilityNodeInfo> nodes;

        Window(String pkg, AccessibilityNodeInfo... nodes) {
            // The package name is what separates the cases: a settings window, the launcher and
            // this app's own package each lead to a different outcome below.
            setPackageName(pkg);
            this.nodes = Arrays.asList(nodes);
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (AccessibilityNodeInfo n : nodes) {
                // Case-insensitive substring match. "force stop" therefore also finds the label
                // "Force stop this app?", which lets the first test check that only the button is
                // clicked. A child without text would throw here.
                if (n.getText().toString().toLowerCase().contains(text.toLowerCase())) found.add(n);
            }
            return found;
        }
    }

    /**
     * Every node gets text and is enabled; Window's search calls getText() on each child.
     */
    static AccessibilityNodeInfo node(String className, String text) {
        AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        node.setClassName(className);
        node.setText(text);
        node.setEnabled(true);
        return node;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** onServiceConnected is protected: the system calls it once bound, and so does this test. */
    private <T extends AccessibilityService> T connect(Class<T> cls) throws Exception {
        T service = Robolectric.buildService(cls).create().get();
        // getDeclaredMethod looks only at cls itself, so each service class must declare
        // onServiceConnected; an inherited one would throw NoSuchMethodException.
        Method connected = cls.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    private List<Boolean> finishes() {
        List<Boolean> result = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // An answer without the FINISH extra counts as false.
            if ("BROADCAST_ACCESSIBILITY".equals(i.getAction())) result.add(i.getBooleanExtra("FINISH", false));
        }
        return result;
    }

    private void forceStop(boolean force) {
        // Sent from the test's own application; the second test sends the same action from another
        // package's context and expects nothing to happen.
        app.sendBroadcast(new Intent("BROADCAST_FORCE_STOP").putExtra("FORCE_STOP", force));
    }

    @Test
    public void forceStopClicksForceStopThenOkThenAsksForTheNextApp() throws Exception {
        for (Class<? extends AccessibilityService> cls : Arrays.asList(BoostAccessibilityService.class,
                BoostAccessibilityService2.class, BoostAccessibilityService3.class)) {
            // Cleared for each class, so finishes sees only the answers of the service just
            // connected.
            shadowOf(app).clearBroadcastIntents();
            AccessibilityService service = connect(cls);
            AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop");
            AccessibilityNodeInfo ok = node("android.widget.Button", "OK");
            AccessibilityNodeInfo label = node("android.widget.TextView", "Force stop this app?");
            shadowOf(service).setRootInActiveWindow(new Window("com.android.settings", label, forceStop, ok));

            forceStop(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // The first action on each button is a click, force stop and then OK. The label
            // matches the same text but is never touched. A single false answer asks the overlay
            // for the next app.
            assertEquals(cls.getSimpleName(), AccessibilityNodeInfo.ACTION_CLICK,
                    (int) shadowOf(forceStop).getPerformedActions().get(0));
            assertEquals(cls.getSimpleName(), AccessibilityNodeInfo.ACTION_CLICK,
                    (int) shadowOf(ok).getPerformedActions().get(0));
            assertTrue(cls.getSimpleName(), shadowOf(label).getPerformedActions().isEmpty());
            assertEquals(cls.getSimpleName(), Arrays.asList(false), finishes());
            service.onDestroy();
        }
    }

    @Test
    public void noForceStopButtonAsksForTheNextApp_anotherAppsBroadcastsDriveNothing() throws Exception {
        // A second installed package gives a context whose broadcasts the services must ignore.
        TestApps.install("com.example.other", "Other", 0);
        Context other = app.createPackageContext("com.example.other", 0);
        for (Class<? extends AccessibilityService> cls : Arrays.asList(BoostAccessibilityService.class,
                BoostAccessibilityService2.class, BoostAccessibilityService3.class)) {
            shadowOf(app).clearBroadcastIntents();
            AccessibilityService service = connect(cls);
            AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop");
            shadowOf(service).setRootInActiveWindow(new Window("com.android.settings", forceStop));
            other.sendBroadcast(new Intent("BROADCAST_FORCE_STOP").putExtra("FORCE_STOP", true));
            other.sendBroadcast(new Intent("BROADCAST_BACK_TAP"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Neither request from the other package led to a click or a global back.
            assertTrue(cls.getSimpleName(), shadowOf(forceStop).getPerformedActions().isEmpty());
            assertTrue(cls.getSimpleName(), shadowOf(service).getGlobalActionsPerformed().isEmpty());

            // With no active window, a force stop request still gets exactly one false answer.
            shadowOf(service).setRootInActiveWindow(null);
            forceStop(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(cls.getSimpleName(), Arrays.asList(false), finishes());
            service.onDestroy();
        }
    }

    @Test
    public void stopRequestPressesBackUntilTheAppIsOnTopThenFinishes() throws Exception {
        BoostAccessibilityService service = connect(BoostAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(new Window("com.android.settings"));

        // FORCE_STOP false asks the service to leave settings by pressing back instead of
        // clicking.
        forceStop(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        // At least two back presses within 550 ms while settings stays on top, and no answer yet.
        assertTrue(shadowOf(service).getGlobalActionsPerformed().size() >= 2);
        assertTrue(finishes().isEmpty());

        // The launcher is not this app, so backing out still sends no answer.
        shadowOf(service).setRootInActiveWindow(new Window("com.android.launcher"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(finishes().isEmpty());

        int backs = shadowOf(service).getGlobalActionsPerformed().size();
        // With the app's own package on top: one true answer and no further back press.
        shadowOf(service).setRootInActiveWindow(new Window(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(true), finishes());
        assertEquals(backs, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void ownAccessibilitySettingsPageIsLeftWithTwoBacks() throws Exception {
        BoostAccessibilityService service = connect(BoostAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(new Window("com.android.settings",
                node("android.widget.TextView", "NBoost"),
                node("android.widget.Switch", "Use NBoost"),
                node("android.widget.TextView", "NBoost shortcut")));

        // A window change on the app's own accessibility page, whose nodes name the app, leads to
        // exactly two back presses within one second.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
