/*
 * Drives ScanActivity from the launcher entry through what a user sees and does, using the fixture
 * from BoostTestSupport. The tests cover the scan results and gauges, a second screen, row dialogs
 * that move an app on and off the ignore list, boosting with the accessibility service off and on,
 * apps stopped from outside, and the title bar, buttons and back key. Each test starts from a
 * fresh fixture and launches its own screen. Checks read views, toasts, dialogs, reflected fields
 * and the queue of started activities; assertStarted and assertResult take from that queue one
 * entry at a time.
 */
package com.cyleto.nboost.boost;

import static com.cyleto.nboost.boost.BoostTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cyleto.nboost.autorun.AutoRunActivity;
import com.cyleto.nboost.boost.activity.HomeRecommandActivity;
import com.cyleto.nboost.boost.activity.SettingActivity;
import com.cyleto.nboost.boost.panel.ShadowDataModel;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.cyleto.nboost.boost.widget.BottomDialog;
import com.cyleto.nboost.boost.widget.WaterWaveView;
import com.cyleto.nboost.cpucooler.CpucoolingActivity;
import com.cyleto.nboost.junk.SystemTrashActivity;
import com.cyleto.nboost.whitelist.WhiteListActivity;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The jobs of the scan screen, from the launcher entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.MemoryShadow.class)
public class ScanActivityTest {
    /**
     * This component name is written into ENABLED_ACCESSIBILITY_SERVICES to make the screen treat
     * its service as enabled.
     */
    private static final String SERVICE = "com.cyleto.nboost/com.cyleto.nboost.boost.service.BoostAccessibilityService";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = BoostTestSupport.setUp();
    }

    @Test
    public void scanShowsRunningAppsPercentAndSelectedTotal() throws Exception {
        ScanActivity a = launch(null).get();

        // Alpha's two processes add up to 25 MB, Gamma is ignored, and neither the system app nor
        // this app appears.
        assertEquals("{Alpha=25.0 MB, Beta=10.0 MB, Gamma=Ignored}", rows(a));
        assertEquals("3 apps running", text(a, R.id.tv_running_app));
        // 25 + 10 MB; Gamma's 5 MB is left out because it is ignored.
        assertEquals("Boost 35.0 MB", text(a, R.id.delete));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
        View panel = a.findViewById(R.id.percent_view);
        assertEquals(75, ((ShadowDataModel) field(panel, "dataModel")).getEndValue());
        // 75 of five equal sections from 0 to 100: the arc stops at three quarters of the full sweep.
        float full = 5 * (Integer) field(panel, "segmentCount") * (Float) field(panel, "degreesPerUnit");
        assertEquals(0.75f * full, (Float) field(panel, "currentAngle"), 0.01f);
        float wave = ((WaterWaveView) a.findViewById(R.id.waterwave)).getPercentage();
        // The wave is only required to reach the 75 % used and to stay below 0.95.
        assertTrue("" + wave, wave >= 0.75f && wave < 0.95f);
    }

    @Test
    public void aSecondScanScreenLeavesTheFirstOnesRows() throws Exception {
        ScanActivity first = launch(null).get();
        // Changes the processes after the first screen has scanned, so the second launch finds
        // only Beta.
        running(new Object[][]{{BETA, 12, 10}});
        assertEquals("{Beta=10.0 MB}", rows(launch(null).get()));
        // Calling the first screen's onFinished after the second scan must leave its own three
        // rows in place.
        first.onFinished(false);
        idle(500);
        assertEquals("{Alpha=25.0 MB, Beta=10.0 MB, Gamma=Ignored}", rows(first));
    }

    @Test
    public void rowDialogMovesTheAppOnAndOffTheIgnoreList() throws Exception {
        ScanActivity a = launch(null).get();
        // Each step holds the label on the dialog's ignore button, Beta's row text afterwards and
        // the boost button afterwards: ignoring Beta drops the total to Alpha's 25 MB, and
        // restoring it brings the total back to 35 MB.
        String[][] steps = {{"Add to ignore list", "Ignored", "Boost 25.0 MB"},
                {"Remove from ignore list", "10.0 MB", "Boost 35.0 MB"}};
        for (String[] step : steps) {
            clickRow(a, "Beta");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Beta", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
            assertEquals("This app runs an important service. Closing it may stop that service.\n \nRAM: 10.0 MB",
                    text(dialog.getWindow().getDecorView(), R.id.process_dialog_ram));
            assertEquals(step[0], text(dialog.getWindow().getDecorView(), R.id.process_dialog_ignore_table));
            dialog.findViewById(R.id.dialog_positive).performClick();
            idle(500);

            assertFalse(dialog.isShowing());
            assertEquals(step[1].equals("Ignored"), WhiteListManager.getInstance().isWhite(BETA));
            // The toast is the app name, two spaces, then the action label.
            assertEquals("Beta  " + step[0], ShadowToast.getTextOfLatestToast());
            assertTrue(rows(a), rows(a).contains("Beta=" + step[1]));
            assertEquals(step[2], text(a, R.id.delete));
        }
    }

    @Test
    public void boostWithAccessibilityOffAsksForItThenOpensTheResult() throws Exception {
        ActivityController<ScanActivity> controller = launch(null);
        ScanActivity a = controller.get();
        // The fixture leaves the accessibility setting unset, so the boost tap shows the bottom
        // dialog instead of boosting.
        tapBoost(a);
        BottomDialog dialog = (BottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_opennow).performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next(a).intent.getAction());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The hint is taken as the newest view added to the window manager.
        View hint = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(((AnimationDrawable) ((ImageView) hint.findViewById(R.id.image_hint)).getDrawable()).isRunning());
        // The apps to close are stored before the user leaves for the settings screen; ignored
        // Gamma is not among them.
        assertEquals(Arrays.asList(ALPHA, BETA), AppSettings.getRealKillApps());
        // No result screen opens while the service is still off.
        assertNull(next(a));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SERVICE);
        // Returning to the screen with the service now enabled continues the boost: one result
        // screen for 35 MB, the hint view removed, and no background kill.
        controller.pause().resume();
        assertResult(a, 35 * MB, ALPHA, BETA);
        assertFalse(windows.getViews().contains(hint));
        assertTrue(MemoryShadow.KILLED.isEmpty());
    }

    @Test
    public void boostKillsTheCheckedAppsAndOpensOneResult() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SERVICE);
        // Gamma ignored, then every app checked so the list ends empty; each time tapped twice.
        for (boolean gammaIgnored : new boolean[]{true, false}) {
            if (!gammaIgnored) {
                WhiteListManager.getInstance().removeFromWhiteList(GAMMA);
                // KILLED is cleared because the first round's kills are still in it; setUp runs
                // only once per test.
                MemoryShadow.KILLED.clear();
            }
            ScanActivity a = launch(null).get();
            tapBoost(a);
            // A second tap must not start a second boost; assertResult checks that only one result
            // screen starts.
            tapBoost(a);
            idle(1000);

            // Expected kills follow list order, with Gamma last once it is no longer ignored.
            String[] killed = gammaIgnored ? new String[]{ALPHA, BETA} : new String[]{ALPHA, BETA, GAMMA};
            assertEquals(Arrays.asList(killed), MemoryShadow.KILLED);
            assertEquals(Arrays.asList(killed), AppSettings.getRealKillApps());
            // 40 MB adds Gamma's 5 MB to Alpha and Beta.
            assertResult(a, (gammaIgnored ? 35 : 40) * MB, killed);
            a.finish();
        }
    }

    @Test
    public void appForceStoppedElsewhereLeavesTheList() throws Exception {
        ScanActivity a = launch(null).get();
        // A package-restarted broadcast for Beta stands for a force stop from outside the app; its
        // row goes and a toast reports its 10 MB.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:" + BETA)));
        idle(500);
        assertEquals("{Alpha=25.0 MB, Gamma=Ignored}", rows(a));
        assertEquals("10.0 MB of memory released", ShadowToast.getTextOfLatestToast());
        // The result screen does not open while rows remain.
        assertNull(next(a));

        // The last app leaving opens the result screen once.
        for (String pkg : new String[]{ALPHA, GAMMA}) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:" + pkg)));
        }
        idle(500);
        assertEquals(BoostActivity.class.getName(), next(a).intent.getComponent().getClassName());
        assertNull(next(a));
        // The screen itself never called killBackgroundProcesses.
        assertTrue(MemoryShadow.KILLED.isEmpty());
    }

    @Test
    public void titleBarAndButtonsOpenTheirScreens() throws Exception {
        ActivityController<ScanActivity> controller = launch(null);
        ScanActivity a = controller.get();
        // Each entry is the popup item, the expected screen and the request code; -1 means an
        // ordinary start, and the whitelist is started for a result with code 0.
        Object[][] popupItems = {{R.id.setting, SettingActivity.class, -1}, {R.id.auto_run, AutoRunActivity.class, -1},
                {R.id.whitelist, WhiteListActivity.class, 0}};
        for (Object[] item : popupItems) {
            a.findViewById(R.id.title_setting).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById((Integer) item[0]).performClick();
            assertFalse(popup.isShowing());
            assertStarted(a, (Class<?>) item[1], (Integer) item[2]);
        }
        a.findViewById(R.id.btn_add).performClick();
        Intent whiteList = assertStarted(a, WhiteListActivity.class, 0);

        WhiteListManager.getInstance().removeFromWhiteList(GAMMA);
        // Removing Gamma and then returning RESULT_OK from the whitelist screen makes the screen
        // re-read the ignore list: Gamma shows 5 MB and the total becomes 40 MB.
        shadowOf(a).receiveResult(whiteList, Activity.RESULT_OK, null);
        idle(500);
        assertEquals("{Alpha=25.0 MB, Beta=10.0 MB, Gamma=5.0 MB}", rows(a));
        assertEquals("Boost 40.0 MB", text(a, R.id.delete));

        Object[][] buttons = {{R.id.btn_junk_clean, SystemTrashActivity.class}, {R.id.btn_cpu_cooler, CpucoolingActivity.class},
                {R.id.title_gift, HomeRecommandActivity.class}, {R.id.title_ad, HomeRecommandActivity.class}};
        for (Object[] button : buttons) {
            a.findViewById((Integer) button[0]).performClick();
            assertStarted(a, (Class<?>) button[1], -1);
        }

        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_cpu_temp_info).getVisibility());
        // With the last cooling 50 s ago, the temperature icon is hidden after resume.
        AppSettings.setLastCoolerTime(now() - 50 * 1000);
        controller.pause().resume();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_cpu_temp_info).getVisibility());

        a.onBackPressed();
        // The first back press only shows the toast.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        Field lastBack = ScanActivity.class.getDeclaredField("lastBackTime");
        lastBack.setAccessible(true);
        // Setting the last press 2.1 s in the past puts it outside the double-press window, so the
        // next press counts as a first press again.
        lastBack.set(a, now() - 2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A press straight after that one falls inside the window and finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static Intent assertStarted(ScanActivity a, Class<?> target, int requestCode) {
        ShadowActivity.IntentForResult started = next(a);
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Checks that exactly one result screen starts, with freed RAM in bytes under "freeRam_value",
     * the closed packages in order under "close_apps", and the scan screen finishing.
     */
    private static void assertResult(ScanActivity a, long freedRam, String... closed) {
        Intent result = assertStarted(a, BoostActivity.class, -1);
        assertEquals(freedRam, result.getLongExtra("freeRam_value", 0));
        assertEquals(Arrays.asList(closed), result.getStringArrayListExtra("close_apps"));
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }
}
