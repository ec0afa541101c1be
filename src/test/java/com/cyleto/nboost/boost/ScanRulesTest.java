/*
 * Checks the rules ScanActivity applies: what happens when nothing is selected, when the scan is
 * skipped because of a recent boost or back press, which colours each memory percentage gets, and
 * how an empty scan looks. Each test starts from the shared fixture and launches the screen with
 * launch. finishedState both reports whether the finished panel is showing and, when it is,
 * asserts that the rest of the layout matches that state, so one call serves tests that expect
 * either outcome.
 */
package com.cyleto.nboost.boost;

import static com.cyleto.nboost.boost.BoostTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cyleto.nboost.boost.util.AppSettings;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the scan screen rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.MemoryShadow.class)
public class ScanRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = BoostTestSupport.setUp();
    }

    @Test
    public void nothingSelectedGivesOkWhichLeavesWithoutBoosting() throws Exception {
        ScanActivity a = launch(null).get();
        // Gamma is already ignored, so ignoring Alpha and Beta leaves nothing selected.
        for (String name : new String[]{"Alpha", "Beta"}) {
            clickRow(a, name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.dialog_positive).performClick();
            idle(500);
        }
        assertEquals("{Alpha=Ignored, Beta=Ignored, Gamma=Ignored}", rows(a));
        assertEquals("OK", text(a, R.id.delete));

        tapBoost(a);
        idle(1000);
        // With nothing selected, the tap closes the screen, starts nothing and kills nothing.
        assertTrue(a.isFinishing());
        assertNull(next(a));
        assertTrue(MemoryShadow.KILLED.isEmpty());
    }

    @Test
    public void scanIsSkippedWithin60SecondsOfTheLastBoost() throws Exception {
        // A "finishtime" extra 30 s in the past falls inside the 60 s window, so the scan is
        // skipped.
        Intent recent = new Intent().putExtra("finishtime", now() - 30 * 1000);
        ActivityController<ScanActivity> skipped = launch(recent);
        ScanActivity a = skipped.get();
        assertTrue(finishedState(a));
        a.finish();
        // The skip only hides the loading spinner; closing the screen ends its loop.
        Handler spinner = (Handler) field(a.findViewById(R.id.loading), "handler");
        skipped.pause().stop().destroy();
        // After destroy, the spinner's handler holds no pending message 0, so its loop has
        // stopped.
        assertFalse(spinner.hasMessages(0));

        // A back press 30 s ago skips the scan as well, even with no extra.
        AppSettings.setBackPressedTime(app, now() - 30 * 1000);
        a = launch(null).get();
        assertTrue(finishedState(a));
        a.finish();

        // With both times 61 s in the past, the full scan runs.
        AppSettings.setBackPressedTime(app, now() - 61 * 1000);
        a = launch(new Intent().putExtra("finishtime", now() - 61 * 1000)).get();
        assertEquals(false, finishedState(a));
        assertEquals("{Alpha=25.0 MB, Beta=10.0 MB, Gamma=Ignored}", rows(a));
    }

    @Test
    public void percentPicksTheBarColourAndThePressedColour() throws Exception {
        int blue = color(R.color.theme_blue), one = color(R.color.theme_orange_one), two = color(R.color.theme_orange_two);
        int pressedBlue = color(R.color.btn_pressed_blue), pressedOne = color(R.color.theme_orange_pressed_one),
                pressedTwo = color(R.color.theme_orange_pressed_two);
        // Each case is the percent used, the bar colour and the pressed colour; the boundaries are
        // blue below 50, the first orange from 50 to 79, the second orange from 80 to 99, and blue
        // again at 100.
        int[][] cases = {{49, blue, pressedBlue}, {50, one, pressedOne}, {79, one, pressedOne}, {80, two, pressedTwo},
                {99, two, pressedTwo}, {100, blue, pressedBlue}};
        for (int[] c : cases) {
            memory(c[0]);
            ScanActivity a = launch(null).get();
            assertEquals("top bar at " + c[0], c[1], ((ColorDrawable) a.findViewById(R.id.fragment_memeory_top).getBackground()).getColor());
            assertEquals("title bar at " + c[0], c[1], ((ColorDrawable) a.findViewById(R.id.titlebar).getBackground()).getColor());
            // Only ACTION_DOWN is sent, so the button still holds its pressed colour when
            // backColor is read.
            touch(a.findViewById(R.id.delete), MotionEvent.ACTION_DOWN);
            assertEquals("pressed at " + c[0], c[2], field(a.findViewById(R.id.delete), "backColor"));
            a.finish();
        }
    }

    @Test
    public void emptyScanShowsTheFinishedState() throws Exception {
        // Only the system app and this app are running, and both are left out, so the scan finds
        // no rows.
        running(new Object[][]{{"com.example.system", 14, 30}, {app.getPackageName(), 15, 40}});
        ScanActivity a = launch(null).get();
        assertTrue(finishedState(a));

        tapBoost(a);
        // In the finished state, the button closes the screen without opening a result.
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    private boolean finishedState(ScanActivity a) {
        // The layout checks below run only when the finished panel shows; otherwise the method
        // just returns false.
        boolean finished = a.findViewById(R.id.ll_finish).getVisibility() == View.VISIBLE;
        if (finished) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.best_status_container).getVisibility());
            assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_list).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.percent_view).getVisibility());
            assertEquals("OK", text(a, R.id.delete));
            assertNull(((RecyclerView) a.findViewById(R.id.rv_apps_list)).getAdapter());
        }
        return finished;
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }
}
