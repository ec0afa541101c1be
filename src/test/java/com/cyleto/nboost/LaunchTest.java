/*
 * Checks the app's launcher entry. The test resolves the launch intent through PackageManager,
 * loads the activity class it names, and drives that activity through create, start and resume
 * with Robolectric's setup. It then drains the main looper and walks the window's view tree to
 * collect visible text. The texts are printed and the decor view is drawn into a bitmap, which
 * native graphics mode renders for real, and saved as PNG. The output is written before the
 * assertions run, so it is still produced when an assertion fails.
 */
package com.cyleto.nboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.nboost.boost.main.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does: the MAIN/LAUNCHER activity of the merged manifest, resolved
 * through PackageManager, created with MainApplication through their real lifecycle. Prints the
 * texts the window shows and saves it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherEntryOpensTheScanScreen() throws Exception {
        // This confirms the manifest's application class was instantiated, so the activity runs
        // under the real application and not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // asSubclass throws ClassCastException if the resolved class is not an Activity, which
        // fails the test before launch.
        Class<? extends Activity> entry = Class.forName(info.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(entry, launch).setup().get();
        // Runs the work that the lifecycle callbacks posted to the main thread, so the window
        // reflects it before texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("Launched " + info.name + ", visible texts:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // createBitmap throws for a width or height of zero, so this relies on setup having
        // measured and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "launch.png");
        // The folder is created relative to the working directory if it does not exist yet.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window saved to " + png.getAbsolutePath());

        assertEquals("com.cyleto.nboost.boost.ScanActivity", info.name);
        // The collected texts serve as the failure message, so a failing run shows what was on
        // screen.
        assertTrue(texts.toString(), texts.size() > 0);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, so a child marked visible inside a
        // GONE or INVISIBLE parent is not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so placeholders that have not been filled in yet
        // add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
