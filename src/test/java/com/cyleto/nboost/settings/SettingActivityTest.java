/*
 * Drives the settings screen under Robolectric by tapping its rows by view id. Each tap is checked
 * twice: on screen (selection, text color, clickability, the threshold dialog) and in storage (the
 * "clean" shared preferences, AppSettings or RamThresholdStore). setUp gives every test the
 * application from SettingsTestSupport.reset. Most tests then call open, which builds a new
 * SettingActivity and keeps it in the activity field that click and color read, so those helpers
 * need open to run first. The quit test refuses System.exit through a temporary SecurityManager so
 * the steps before it can be checked.
 */
package com.cyleto.nboost.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Process;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyleto.nboost.boost.activity.SettingActivity;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.RamThresholdStore;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * New for every test from setUp; used to read the preferences and resources the screen writes
     * to.
     */
    private Application app;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = SettingsTestSupport.reset();
    }

    /**
     * setup runs create, start, resume and visible, and the result is stored as well as returned.
     * thresholdLabelsMatchTheirValues calls this once per pass so each pass reads a new screen
     * built from the newly stored threshold.
     */
    private SettingActivity open() {
        return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * performClick returns true only when a click listener ran, so a row without one fails here
     * instead of doing nothing.
     */
    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Reads the color the TextView currently draws, so it reflects both setTextColor calls and
     * state-based color lists.
     */
    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void autoCleanAndPromptSwitchesStoreInCleanPreferences() {
        open();
        SharedPreferences clean = app.getSharedPreferences("clean", 0);
        click(R.id.setting_auto_clean_switch);
        // After one tap on_off must be true; the false default would only show if nothing had been
        // written.
        assertTrue(clean.getBoolean("on_off", false));
        assertTrue(activity.findViewById(R.id.setting_auto_clean_switch).isSelected());
        click(R.id.setting_auto_prompt_switch);
        // The read uses true as its default, so passing needs an explicit false written by the
        // tap.
        assertFalse(clean.getBoolean("prompt", true));
        assertFalse(activity.findViewById(R.id.setting_auto_prompt_switch).isSelected());
    }

    @Test
    public void promptRowGreysOutAndIgnoresTapsWhileAutoCleanIsOff() {
        // A stored false set before opening lets the test check that the row keeps that choice
        // when it is enabled again.
        app.getSharedPreferences("clean", 0).edit().putBoolean("prompt", false).commit();
        open();
        // While auto-clean is off the description is light gray, and the tap below must change
        // neither the preference nor the switch.
        assertEquals(Color.LTGRAY, color(R.id.setting_auto_prompt_desc));
        activity.findViewById(R.id.setting_auto_prompt_switch).performClick();
        assertFalse(app.getSharedPreferences("clean", 0).getBoolean("prompt", true));
        assertFalse(activity.findViewById(R.id.setting_auto_prompt_switch).isSelected());

        click(R.id.setting_auto_clean_switch);
        // Turning auto-clean on redraws the description in the fully opaque 0xff565656.
        assertEquals(0xff565656, color(R.id.setting_auto_prompt_desc));
        // The stored choice comes back with the row.
        assertFalse(activity.findViewById(R.id.setting_auto_prompt_switch).isSelected());
        click(R.id.setting_auto_prompt_switch);
        assertTrue(activity.findViewById(R.id.setting_auto_prompt_switch).isSelected());
    }

    @Test
    public void ramSwitchAndThresholdDialogStoreTheirChoice() {
        open();
        // Both colors come from the app's resources, so the assertions follow the resource values.
        int black = app.getResources().getColor(R.color.setting_item_black);
        int gray = app.getResources().getColor(R.color.setting_item_gray);
        // On a new install the RAM switch starts selected.
        assertTrue(activity.findViewById(R.id.setting_ram_switch).isSelected());
        click(R.id.setting_ram_switch);
        assertFalse(AppSettings.isRamSwitch(app));
        // With RAM off the threshold row stops taking clicks and its title turns gray; switching
        // back restores black.
        assertFalse(activity.findViewById(R.id.setting_ram_percent).isClickable());
        assertEquals(gray, color(R.id.setting_ram_percent_title));
        click(R.id.setting_ram_switch);
        assertTrue(AppSettings.isRamSwitch(app));
        assertEquals(black, color(R.id.setting_ram_percent_title));

        click(R.id.setting_ram_percent);
        // ShadowDialog records the most recently shown dialog, which is how the picker is reached
        // here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // On a new install the first option is checked. Picking the third stores 80, writes "80%"
        // into the row and closes the dialog.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio0)).isChecked());
        dialog.findViewById(R.id.radio2).performClick();
        assertEquals(80, RamThresholdStore.getThreshold(app));
        assertEquals("80%", ((TextView) activity.findViewById(R.id.setting_ram_percent_desc)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thresholdLabelsMatchTheirValues() {
        // Index i pairs each threshold with its radio button: 90 with radio0, 85 with radio1, 80
        // with radio2.
        int[] values = {90, 85, 80};
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2};
        // Each pass stores values[i], opens a new screen, checks the label and the checked option,
        // then picks the next option. Example: pass i = 1 expects 85 and radio1, then picks radio2
        // and expects 80 stored.
        for (int i = 0; i < 3; i++) {
            RamThresholdStore.setThreshold(app, values[i]);
            open();
            // desc is fetched before the pick, so the final assertion shows this same view was
            // updated in place.
            TextView desc = activity.findViewById(R.id.setting_ram_percent_desc);
            assertEquals(values[i] + "%", desc.getText().toString());
            click(R.id.setting_ram_percent);
            Dialog dialog = ShadowDialog.getLatestDialog();
            RadioButton radio = dialog.findViewById(radios[i]);
            assertTrue(radio.isChecked());
            assertEquals(values[i] + "%", radio.getText().toString());
            // (i + 1) % 3 wraps the last pass to radio0, so each option is read once and chosen
            // once.
            RadioButton next = dialog.findViewById(radios[(i + 1) % 3]);
            next.performClick();
            assertEquals(values[(i + 1) % 3], RamThresholdStore.getThreshold(app));
            assertEquals(next.getText().toString(), desc.getText().toString());
        }
    }

    @Test
    public void rootSwitchTogglesAndQuitStopsUpToProcessExit() {
        open();
        click(R.id.setting_root_switch);
        assertTrue(activity.findViewById(R.id.setting_root_switch).isSelected());
        click(R.id.setting_root_switch);
        assertFalse(activity.findViewById(R.id.setting_root_switch).isSelected());

        // System.exit would end the test's JVM: refuse it and check every step before it.
        final int[] status = {-1};
        // Kept so finally can put it back; otherwise the refusing manager would stay installed for
        // later tests.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so only exit is refused.
            @Override public void checkPermission(Permission perm) { }
            // Records the requested code, then throws so performClick unwinds before the JVM could
            // stop.
            @Override public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.findViewById(R.id.btn_quit).performClick();
            // Reached only if the click returned without asking to exit.
            fail("quit must end in System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // Besides exit code 0, the quit path must have killed this process, left at least one
        // unbound service connection and, as its last service start, sent MainService the
        // main_service_stoped action.
        assertEquals(0, status[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(shadowOf(activity.getApplication()).getUnboundServiceConnections().isEmpty());
        List<Intent> started = shadowOf(activity).getAllStartedServices();
        // Only the last entry is checked, so earlier service starts do not affect the result.
        Intent stop = started.get(started.size() - 1);
        assertEquals(MainService.class.getName(), stop.getComponent().getClassName());
        assertEquals("main_service_stoped", stop.getAction());
    }
}
