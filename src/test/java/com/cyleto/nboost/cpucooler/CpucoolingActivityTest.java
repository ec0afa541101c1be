/*
 * Robolectric tests for CpucoolingActivity. A run scans for one running non-system app, closes it,
 * counts the shown temperature down to the new reading, stores the result in preferences and shows
 * the drop. A run within sixty seconds of the last one shows the result fragment at once. coolFrom
 * does the shared setup: it writes the start reading, installs an app with an icon and a running
 * service, and waits for the private scanDone flag. It then writes the end reading and steps the
 * looper until tv_result exists, recording each new temperature text.
 */
package com.cyleto.nboost.cpucooler;

import static com.cyleto.nboost.cpucooler.CoolerTestSupport.am;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.cpucooler.fragment.ResultFragment;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyleto.nboost.cpucooler")
public class CpucoolingActivityTest {

    private Context app;
    private CpucoolingActivity activity;
    /**
     * A solid drawable whose identity assertSame checks on the first drop icon.
     */
    private final Drawable appIcon = new ColorDrawable(0xFF00FF00);

    @Before
    public void setUp() throws Exception {
        app = CoolerTestSupport.reset();
    }

    /** Starts the screen with one non-system app running a service; returns the texts shown. */
    private List<String> coolFrom(String startTemp, String endTemp) throws Exception {
        CoolerTestSupport.zone("thermal_zone0", "cpu-thermal", startTemp);
        CoolerTestSupport.install(app, "com.example.hotgame");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.hotgame", appIcon);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.hotgame", "com.example.hotgame.Sync");
        service.process = "com.example.hotgame";
        // The service ties the app's process to a running component, which is what the run closes.
        shadowOf(am(app)).setServices(Arrays.asList(service));

        activity = Robolectric.buildActivity(CpucoolingActivity.class).setup().get();
        CoolerTestSupport.waitFor(20, () -> ReflectionHelpers.<Boolean>getField(activity, "scanDone"));
        TextView temperature = (TextView) activity.findViewById(R.id.tv_temperature);
        List<String> shown = new ArrayList<String>();
        shown.add(temperature.getText().toString());
        CoolerTestSupport.zone("thermal_zone0", "cpu-thermal", endTemp);
        // At most 200 steps of 100 ms, 20 seconds of looper time, until the result view is in the
        // layout.
        for (int i = 0; i < 200 && activity.findViewById(R.id.tv_result) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            String text = temperature.getText().toString();
            if (!text.equals(shown.get(shown.size() - 1))) {
                shown.add(text);
            }
            ClipDrawable thermometer = (ClipDrawable) ((ImageView) activity.findViewById(R.id.temprature_img)).getDrawable();
            // At step 20, two seconds in, the clip level lies strictly inside ClipDrawable's 0 to
            // 10000 range.
            if (i == 20) {
                // The scan line is on its way up the thermometer.
                assertTrue(String.valueOf(thermometer.getLevel()), thermometer.getLevel() > 0 && thermometer.getLevel() < 10000);
            }
            // By step 45 the thermometer's background paint has turned to the theme's orange.
            if (i == 45) {
                Paint background = ReflectionHelpers.getField(thermometer.getDrawable(), "bgPaint");
                assertEquals(app.getResources().getColor(R.color.theme_orange_one), background.getColor());
            }
        }
        return shown;
    }

    @Test
    public void coolingRunClosesRunningAppsAndShowsTheDrop() throws Exception {
        List<String> shown = coolFrom("45000", "41000");

        // The start is shown without decimals as "45", and the final value as "41.0".
        assertEquals("45", shown.get(0));
        assertEquals("41.0", shown.get(shown.size() - 1));
        // The last cooler time may be stored after the result appears, so the test waits for it.
        CoolerTestSupport.waitFor(20, () -> AppSettings.getLastCoolerTime() > 0);
        assertEquals("com.example.hotgame", shadowOf(am(app)).getBackgroundPackage());
        // The end reading of 41 is stored under both keys.
        assertEquals(41, prefs().getInt("last_cooler_temp", 0));
        assertEquals(41, prefs().getInt("last_notification_temp", 0));
        // The first drop icon shows the closed app's icon; the others keep the layout's.
        assertSame(appIcon, ((ImageView) activity.findViewById(R.id.iv_drop_icon1)).getDrawable());
        assertEquals(R.drawable.cooler_drop_icon, shadowOf(
                ((ImageView) activity.findViewById(R.id.iv_drop_icon2)).getDrawable()).getCreatedFromResId());
        assertEquals("4 °C Droped", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aDropUnderOneDegreeIsCountedDownInFiveSteps() throws Exception {
        List<String> shown = coolFrom("45800", "45200");

        // The real drop is only 0.6, yet the stored reading ends 1 to 3 below 45. The test takes
        // whatever was stored and rebuilds the five steps from it.
        int dropped = 45 - prefs().getInt("last_cooler_temp", 0);
        assertTrue(String.valueOf(dropped), dropped >= 1 && dropped <= 3);
        List<String> expected = new ArrayList<String>();
        expected.add("45");
        for (int tick = 1; tick <= 5; tick++) {
            // With a drop of 2 this gives 44.6, 44.2, 43.8, 43.4 and 43.0.
            expected.add(new java.text.DecimalFormat("###.0").format(45 - tick * dropped / 5.0f));
        }
        assertEquals(expected, shown);
        assertEquals(dropped + " °C Droped", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void withinSixtySecondsOfTheLastRunTheResultShowsAtOnce() throws Exception {
        CoolerTestSupport.zone("thermal_zone0", "cpu-thermal", "45000");
        // Exactly 60 seconds ago still counts as within the window: the result fragment shows at
        // once and no temperature is read.
        AppSettings.setLastCoolerTime(ShadowSystem.currentTimeMillis() - 60 * 1000);
        activity = Robolectric.buildActivity(CpucoolingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview) instanceof ResultFragment);
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_temperature)).getText().toString());

        // At 61 seconds the window has passed: there is no fragment and a normal run shows "45".
        AppSettings.setLastCoolerTime(ShadowSystem.currentTimeMillis() - 61 * 1000);
        activity = Robolectric.buildActivity(CpucoolingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview));
        assertEquals("45", ((TextView) activity.findViewById(R.id.tv_temperature)).getText().toString());
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("NBoost", 0);
    }
}
