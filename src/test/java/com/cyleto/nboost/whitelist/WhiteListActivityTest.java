/*
 * Tests the ignore-list screen end to end. setUp installs three packages, one of them a system
 * app, and copies the bundled database as MainService would. open then starts WhiteListActivity
 * and polls, idling the main looper between sleeps, until the second group's title differs from
 * its zero-count form. Taps go through the list's own touch dispatch, not the row button. Results
 * are checked as shown rows, toast text and WhiteListManager's answer, plus the result code once
 * the back button finishes the screen.
 */
package com.cyleto.nboost.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.TestApps;
import com.cyleto.nboost.boost.util.DatabaseCopier;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.stranger.twoboost.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

    /** WhiteListManager keeps the first application's resolver; each test runs in a new one. */
    static void resetManager() {
        // WhiteListStoreTest calls this too, before its own database copy.
        TestApps.reset();
    }

    @Before
    public void setUp() throws Exception {
        resetManager();
        // What MainService does on creation, so openDatabase finds pkg_info.db.
        new DatabaseCopier().copyDatabases();
        // The labels mix case (Zeta, alpha, Beta), and the expected order puts alpha before Beta.
        // A case-sensitive sort would put "B" first, so these tests show the sort ignores case.
        // alpha is the only system app.
        TestApps.install("com.example.zeta", "Zeta", 0);
        TestApps.install("com.example.alpha", "alpha", ApplicationInfo.FLAG_SYSTEM);
        TestApps.install("com.example.beta", "Beta", 0);
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 200 ms of the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the screen and waits (bounded) until the loader thread has posted its result. */
    private static WhiteListActivity open() throws Exception {
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        // A count of 0 in the second group's title means the result has not arrived; the wait is
        // capped at 300 × 10 ms.
        String empty = activity.getString(R.string.list_group2, 0);
        ExpandableListView list = activity.findViewById(R.id.apkfile_lv);
        for (int i = 0; i < 300 && empty.equals(groupTitle(list, 1)); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle runs anything posted after the title changed.
        idle();
        return activity;
    }

    private static String groupTitle(ExpandableListView list, int group) {
        // Reads the title field of the group object the adapter holds, not drawn text.
        return ((WhiteListActivity.GroupInfo) list.getExpandableListAdapter().getGroup(group)).title;
    }

    /** What the list shows, group rows as "title|count", app rows as "name|type". */
    private static List<String> shown(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.apkfile_lv);
        List<String> rows = new ArrayList<String>();
        // Only the children the list has laid out are walked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with a count view is a group header; headers and app rows must both show an
            // icon drawable.
            if (row.findViewById(R.id.count) != null) {
                assertNotNull(((ImageView) row.findViewById(R.id.apkfile_iv_image)).getDrawable());
                rows.add(text(row, R.id.apkfile_tv_title) + "|" + text(row, R.id.count));
            } else {
                assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
                // App rows join name, type text (held in R.id.size) and button text, for example
                // "Beta|User app|Ignore".
                rows.add(text(row, R.id.name) + "|" + text(row, R.id.size) + "|" + text(row, R.id.checkview));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's button as a finger would: the touch goes to the list under it. */
    private static void tapButtonOf(Activity activity, String name) {
        ExpandableListView list = activity.findViewById(R.id.apkfile_lv);
        // If no row matches, button stays null and the location call below throws.
        View button = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.name) != null && name.equals(text(row, R.id.name))) {
                button = row.findViewById(R.id.checkview);
            }
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        button.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Converts the button centre into list coordinates. Example: a button 120 px wide at
        // window x 600, in a list at window x 0, gets x = 600 − 0 + 60 = 660.
        float x = at[0] - origin[0] + button.getWidth() / 2f;
        float y = at[1] - origin[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart count as a tap; idle then runs whatever the
        // click posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void openShowsIgnoredAndInstalledAppsSortedWithIconsAndCounts() throws Exception {
        // Marked before opening, so Zeta must start in the ignored group.
        WhiteListManager.getInstance().addToWhiteList("com.example.zeta");

        WhiteListActivity activity = open();

        // Each header shows its count twice, in the title and in the count view. Ignored apps read
        // Remove, other apps read Ignore.
        assertEquals("Ignore list", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<String> expected = new ArrayList<String>();
        expected.add("Ignored apps (1)|1");
        expected.add("Zeta|User app|Remove");
        expected.add("Other installed apps (2)|2");
        expected.add("alpha|System app|Ignore");
        expected.add("Beta|User app|Ignore");
        assertEquals(expected, shown(activity));

        // Leaving without a move gives no reason to reload the ignore list.
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void tappingAnAppMovesItStoresTheFlagToastsAndReturnsOk() throws Exception {
        WhiteListActivity activity = open();
        View button = activity.findViewById(R.id.checkview);
        // The button must take neither clicks nor focus; otherwise it would consume the touch and
        // the list would never see the tap.
        assertFalse(button.isClickable() || button.isFocusable());

        tapButtonOf(activity, "Beta");
        // Both toast texts are matched exactly, spacing included: two spaces before Add, three
        // before Remove.
        assertEquals("Beta  Add to ignore list", ShadowToast.getTextOfLatestToast());
        assertTrue(WhiteListManager.getInstance().isWhite("com.example.beta"));
        List<String> rows = shown(activity);
        // Beta moves into the ignored group, leaving Zeta and alpha in the other group, which
        // still reads (2).
        assertEquals("Ignored apps (1)|1", rows.get(0));
        assertEquals("Beta|User app|Remove", rows.get(1));
        assertEquals("Other installed apps (2)|2", rows.get(2));

        tapButtonOf(activity, "Beta");
        assertEquals("Beta   Remove from ignore list", ShadowToast.getTextOfLatestToast());
        assertFalse(WhiteListManager.getInstance().isWhite("com.example.beta"));
        rows = shown(activity);
        assertEquals("Ignored apps (0)|0", rows.get(0));
        // Only Beta's presence in the other group is checked, not its position.
        assertTrue(rows.toString(), rows.contains("Beta|User app|Ignore"));

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        // Any move made on the screen turns the back result into RESULT_OK, even when the app
        // ended where it started.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anAddedAppStaysIgnoredForTheScanScreenAndWhenOpenedAgain() throws Exception {
        WhiteListActivity first = open();
        // The first session marks the system app alpha and leaves through back.
        tapButtonOf(first, "alpha");
        first.findViewById(R.id.title_back).performClick();

        // A fresh manager (as after a restart) reads the flag back from the provider's storage.
        resetManager();
        assertTrue(WhiteListManager.getInstance().isWhite("com.example.alpha"));

        // Reopening shows alpha at the top of the ignored group with Remove.
        List<String> rows = shown(open());
        assertEquals("Ignored apps (1)|1", rows.get(0));
        assertEquals("alpha|System app|Remove", rows.get(1));
        assertEquals("Other installed apps (2)|2", rows.get(2));
    }
}
