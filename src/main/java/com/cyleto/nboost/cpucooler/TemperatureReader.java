package com.cyleto.nboost.cpucooler;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.cyleto.nboost.boost.main.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the CPU temperature in °C: from the CPU's thermal zone where the system exposes one,
 * else from the battery. The reading is always handed to the callback on the main thread.
 */
public class TemperatureReader {

    /** The folder the kernel lists its thermal zones in. */
    static File thermalDir = new File("/sys/class/thermal");

    private static final String[] CPU_ZONE_TYPES = {"cpu", "soc", "tsens", "x86_pkg"};

    public interface TemperatureCallback {
        void onReading(TemperatureReading reading);
    }

    public static class TemperatureReading {
        private final float temperature;

        TemperatureReading(float temperature) {
            this.temperature = temperature;
        }

        public float getTemperature() {
            return temperature;
        }
    }

    public static void read(final TemperatureCallback callback) {
        final TemperatureReading reading = new TemperatureReading(readTemperature());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReading(reading);
            }
        });
    }

    private static float readTemperature() {
        File[] zones = thermalDir.listFiles();
        if (zones != null) {
            Arrays.sort(zones);
            for (File zone : zones) {
                if (!zone.getName().startsWith("thermal_zone") || !isCpuZone(readLine(new File(zone, "type")))) {
                    continue;
                }
                try {
                    long value = Long.parseLong(readLine(new File(zone, "temp")));
                    if (value > 0) {
                        // Most kernels give millidegrees, older ones whole degrees.
                        return value >= 1000 ? value / 1000f : value;
                    }
                } catch (NumberFormatException e) {
                    // no usable value in this zone
                }
            }
        }
        // The battery reports tenths of a degree.
        Intent battery = MainApplication.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    private static boolean isCpuZone(String type) {
        String lower = type.toLowerCase();
        for (String cpuType : CPU_ZONE_TYPES) {
            if (lower.contains(cpuType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file's first line, trimmed; empty when it can't be read.
     */
    static String readLine(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
