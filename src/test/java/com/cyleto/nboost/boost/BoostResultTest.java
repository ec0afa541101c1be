/*
 * Drives BoostActivity from an intent that carries 71303168 freed bytes and an optional list of
 * apps. The tests check the boost overlay window, the broadcasts that move the boost forward, the
 * result fragment and the task cards it lists. controller and start build the activity through
 * setup; overlay searches the window manager's views; result reads the fragment in
 * fl_boosting_rootview. showResult swaps in a fresh ResultFragment for a given source task.
 * idleUntil advances the main looper's clock until a condition holds, which is how the tests wait
 * for timed animations and delayed steps.
 */
package com.cyleto.nboost.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyleto.nboost.TestApps;
import com.cyleto.nboost.boost.card.holder.RateViewHolder;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.cpucooler.CpucoolingActivity;
import com.cyleto.nboost.cpucooler.fragment.ResultFragment;
import com.cyleto.nboost.junk.SystemTrashActivity;
import com.stranger.twoboost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BoostResultTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The condition is checked before each 100 ms step, for at most 300 steps (30 s of looper
     * time). If it already holds, no time passes; if it still fails after the last step, the final
     * assert fails the test.
     */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private BoostActivity start(ArrayList<String> apps) {
        return controller(apps).get();
    }

    private ActivityController<BoostActivity> controller(ArrayList<String> apps) {
        // 71303168 bytes is 68 × 1048576, which is why the tests below expect "68.0 MB".
        Intent intent = new Intent(app, BoostActivity.class).putExtra("freeRam_value", 71303168L);
        // A null list leaves the extra out entirely, which is the "nothing to close" case.
        if (apps != null) intent.putStringArrayListExtra("close_apps", apps);
        return Robolectric.buildActivity(BoostActivity.class, intent).setup();
    }

    private View overlay() {
        // The overlay is added through WindowManager, not to the activity's window, so the
        // shadow's list of added views is searched. The view holding running_count_tv is the
        // overlay, and null means it has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService("window"))).getViews()) {
            if (v.findViewById(R.id.running_count_tv) != null) return v;
        }
        return null;
    }

    private static View result(BoostActivity activity) {
        // The fragment's view stays null until the fragment has been created and attached, so
        // callers poll for a non-null value.
        android.app.Fragment f = activity.getFragmentManager().findFragmentById(R.id.fl_boosting_rootview);
        return f == null ? null : f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Builds and binds a holder for every card, as the list does for the ones on screen. */
    static List<RecyclerView.ViewHolder> cards(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders come straight from the adapter, not from the list's children, so every card
            // is checked even while the list is hidden or scrolled.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holders.add(holder);
        }
        return holders;
    }

    static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder h : cards(root)) {
            // The rate card has no result_title view, so it is named "rate" instead of having its
            // title read.
            titles.add(h instanceof RateViewHolder ? "rate" : text(h.itemView, R.id.result_title));
        }
        return titles;
    }

    private ResultFragment showResult(BoostActivity activity, int from) {
        // The source argument is the localized task name, which decides which task card the result
        // leaves out.
        ResultFragment f = (ResultFragment) ResultFragment.newInstance(app.getString(from), "");
        // commitNow makes the fragment's view available as soon as this method returns.
        activity.getFragmentManager().beginTransaction().replace(R.id.fl_boosting_rootview, f).commitNow();
        return f;
    }

    @Test
    public void boostShowsEachAppThenTheFreedRamThenTheResult() throws Exception {
        // Three apps make the overlay count through "1/3", "2/3" and "3/3".
        final BoostActivity activity = start(new ArrayList<>(Arrays.asList("a.one", "b.two", "c.three")));
        final View overlay = overlay();
        assertEquals(WindowManager.LayoutParams.TYPE_TOAST, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        final List<String> counts = new ArrayList<>();
        ((TextView) overlay.findViewById(R.id.running_count_tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { counts.add(s.toString()); }
        });
        // The overlay asks the service to go back once every app has had its turn.
        idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "BROADCAST_FORCE_STOP".equals(i.getAction()) && !i.getBooleanExtra("FORCE_STOP", true)));
        // Only the first three texts are checked; later changes to the counter are not.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), counts.subList(0, 3));
        // Back during the boost is ignored: the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        TestApps.install("com.example.other", "Other", 0);
        // The broadcast comes from another package's context, so the boost must not end: two
        // seconds later the same overlay is still showing.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(overlay, overlay());

        // The same broadcast sent by the app itself ends the boost, removes the overlay and brings
        // up the result fragment.
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
        idleUntil(() -> result(activity) != null);
        assertNull(overlay());
        View page = activity.getWindow().getDecorView();
        // The number and its unit are separate views on the page; joined with a space they must
        // match the formatted 68 MB.
        assertEquals("68.0 MB", text(page, R.id.tv_drop_size) + " " + text(page, R.id.tv_dropsize_symbal));
        assertEquals("Boost", text(result(activity), R.id.tv_title));
        assertEquals("68.0 MB Freed", text(result(activity), R.id.tv_result));

        activity.onBackPressed();
        // Back on the result page starts ScanActivity with the stored back-press time as
        // finishtime, then finishes this activity.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(AppSettings.getBackPressedTime(app), scan.getLongExtra("finishtime", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultDueWhileStoppedShowsOnReturn() {
        ActivityController<BoostActivity> controller = controller(new ArrayList<>(Arrays.asList("a.one")));
        BoostActivity activity = controller.get();
        // The finish signal arrives before the activity stops, so the result falls due while it is
        // stopped.
        app.sendBroadcast(new Intent("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time pass while the activity is stopped, and no result fragment
        // is committed.
        assertNull(result(activity));

        controller.restart().resume();
        // The pending result is shown only after restart and resume.
        idleUntil(() -> result(activity) != null);
        assertEquals("68.0 MB Freed", text(result(activity), R.id.tv_result));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListShowsTheResultAtOnceAndHomeClosesIt() {
        BoostActivity activity = start(null);
        // With no apps to close, no overlay is added and the result's "optimized" text appears
        // straight away.
        assertNull(overlay());
        assertEquals(app.getString(R.string.result_optimized), text(result(activity), R.id.tv_result));
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when Home is pressed,
        // and the result screen finishes on it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentAppsDuringTheBoostRemovesTheOverlayAndCloses() {
        BoostActivity activity = start(new ArrayList<>(Arrays.asList("a.one")));
        // Reason "recentapps" during a boost removes the overlay and finishes the activity.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultAfterBoostListsCardsAndRoutesTaps() {
        final BoostActivity activity = start(null);
        final View root = result(activity);
        List<RecyclerView.ViewHolder> cards = cards(root);
        // With a boost as the source, the list holds the rate card plus every task card except
        // Phone boost.
        assertEquals(Arrays.asList("rate", "Junk files", "CPU cooler", "Battery"), titles(root));
        // No ad fills, so the list slides in on its own, with no ad card on top.
        idleUntil(() -> root.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE);
        // After the list becomes visible it still holds four cards, so no ad card was added on
        // top.
        assertEquals(4, ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        cards.get(0).itemView.performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The rate card opens the store page and leaves the result screen open.
        assertEquals("market://details?id=com.cyleto.nboost", rate.getDataString());
        assertFalse(activity.isFinishing());

        // Junk files starts SystemTrashActivity and finishes the activity. The bound card views
        // are still usable afterwards, so the next tap is still tested.
        cards.get(1).itemView.performClick();
        assertEquals(SystemTrashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        cards.get(2).itemView.performClick();
        assertEquals(CpucoolingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // From a boost result, the title bar leads back to ScanActivity and passes a finishtime
        // extra.
        root.findViewById(R.id.titlebar).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.hasExtra("finishtime"));
    }

    @Test
    public void eachFromLeavesOutItsOwnTaskCard() {
        BoostActivity activity = start(null);
        // Each source task leaves out its own card: clean drops Junk files, boost drops Phone
        // boost, and cooler drops CPU cooler.
        assertEquals(Arrays.asList("rate", "Phone boost", "CPU cooler", "Battery"),
                titles(showResult(activity, R.string.text_clean).getView()));
        assertEquals(Arrays.asList("rate", "Junk files", "CPU cooler", "Battery"),
                titles(showResult(activity, R.string.text_boost).getView()));
        assertEquals(Arrays.asList("rate", "Junk files", "Phone boost", "Battery"),
                titles(showResult(activity, R.string.text_cooler).getView()));
        // A title bar tap away from a boost only closes the screen.
        showResult(activity, R.string.text_cooler).getView().findViewById(R.id.titlebar).performClick();
        // From a cooler result, the title bar tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostCardNeedsTheAccessibilityServiceAndCarriesTheStoredRun() {
        BoostActivity activity = start(null);
        List<RecyclerView.ViewHolder> cards = cards(showResult(activity, R.string.text_cooler).getView());
        // From a cooler result, the third card is Phone boost.
        View boost = cards.get(2).itemView;

        // With no accessibility service of this app enabled, the tap only shows a dialog.
        boost.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The entry begins with the package name and a slash, which is the prefix
        // AccessibilityHelper looks for.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.cyleto.nboost/com.cyleto.nboost.boost.service.BoostAccessibilityService");
        AppSettings.setFreeValue(5242880L);
        AppSettings.setRealKillApps(new ArrayList<>(Arrays.asList("x.y")));
        // The new BoostActivity receives the stored 5 MB and app list, not this activity's 68 MB
        // run.
        boost.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5242880L, intent.getLongExtra("freeRam_value", 0));
        assertEquals(Arrays.asList("x.y"), intent.getStringArrayListExtra("close_apps"));
        assertTrue(activity.isFinishing());

        // The Battery card opens the system's power usage summary.
        cards.get(3).itemView.performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
