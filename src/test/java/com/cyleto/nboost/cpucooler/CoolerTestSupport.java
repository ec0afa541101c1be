package com.cyleto.nboost.cpucooler;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.cyleto.nboost.TestApps;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Fresh settings and a thermal folder of the test's own for each test. The activity tests
 * instrument the cpucooler package, so its System.currentTimeMillis() follows the looper's clock
 * (read here with ShadowSystem.currentTimeMillis()).
 */
final class CoolerTestSupport {

    static Context reset() throws Exception {
        TestApps.reset();
        TemperatureReader.thermalDir = Files.createTempDirectory("thermal").toFile();
        // Animation frames then run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // The fake clock starts near 0, which would read as "just cooled" against a stored 0.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
        return RuntimeEnvironment.getApplication();
    }

    static void zone(String name, String type, String temp) throws IOException {
        File dir = new File(TemperatureReader.thermalDir, name);
        dir.mkdirs();
        write(new File(dir, "type"), type);
        write(new File(dir, "temp"), temp);
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text + "\n");
        writer.close();
    }

    static void install(Context c, String pkg) {
        TestApps.install(pkg, pkg.substring(pkg.lastIndexOf('.') + 1), 0);
    }

    static ActivityManager am(Context c) {
        return (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Moves the clock in small steps: Robolectric moves a view animation one frame per step. */
    static void idle(int seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Sleeps 20 ms and moves the main looper in turns until the condition holds (3000 turns at most). */
    static void waitFor(int stepMillis, Callable<Boolean> condition) throws Exception {
        for (int turn = 0; !condition.call(); turn++) {
            if (turn == 3000) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(stepMillis, TimeUnit.MILLISECONDS);
        }
    }
}
