/*
 * Checks that TemperatureReader hands a temperature in degrees to its callback on the main thread,
 * using fake thermal zones written through CoolerTestSupport and a sticky battery broadcast. The
 * read helper makes one request and then idles the main looper, because the tests expect the
 * reading to be posted there rather than delivered on the calling thread. setUp resets the shared
 * test state first, so each test starts with no zones left over from another.
 */
package com.cyleto.nboost.cpucooler;

import static com.cyleto.nboost.cpucooler.CoolerTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemperatureReaderTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = CoolerTestSupport.reset();
    }

    private static float read() {
        // A one-element array lets the lambda store its result; NaN stays if the callback is not
        // run.
        final float[] value = {Float.NaN};
        TemperatureReader.read(reading -> value[0] = reading.getTemperature());
        // Idling the main looper runs the posted delivery; without it the value would still be
        // NaN.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void theCpuZoneIsReadAndDeliveredOnTheMainThread() throws Exception {
        zone("thermal_zone0", "battery", "30000");
        zone("thermal_zone1", "x86_pkg_temp", "52000");
        final List<Object> delivered = new ArrayList<Object>();
        // The request is made from another thread so the test can see which thread the callback
        // runs on.
        Thread caller = new Thread(() -> TemperatureReader.read(reading -> {
            delivered.add(Thread.currentThread());
            delivered.add(reading.getTemperature());
        }));
        caller.start();
        caller.join();
        // Nothing is delivered before the main looper runs, so delivery is posted rather than made
        // on the calling thread.
        assertTrue(delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), delivered.get(0));
        // The cpu zone's 52000 is read as millidegrees, giving 52.0; the battery zone's 30000 is
        // not chosen.
        assertEquals(52.0f, (Float) delivered.get(1), 0.001f);
    }

    @Test
    public void unitsAreTenthsFromTheBatteryAndMillidegreesOrDegreesFromAZone() throws Exception {
        zone("thermal_zone0", "battery", "30000");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 367));
        // The broadcast's 367 tenths give 36.7, chosen over the zone named battery.
        assertEquals(36.7f, read(), 0.001f);
        zone("thermal_zone2", "cpu0-thermal", "48");
        // Once a cpu zone exists it is chosen over the battery broadcast, and a small value such
        // as 48 is taken as whole degrees.
        assertEquals(48.0f, read(), 0.001f);
        zone("thermal_zone1", "cpu-thermal", "61500");
        // 61500 millidegrees gives 61.5, so the cpu-thermal zone added last is read rather than
        // the 48 from thermal_zone2.
        assertEquals(61.5f, read(), 0.001f);
    }
}
