/*
 * Robolectric tests for HomeRecommandActivity's waiting screen. They cover the Lottie emoji it
 * plays, taps that cycle the emoji, the fall-through to a store page, and close, back and reload.
 * Lottie's asset reads are diverted into a list by swapping LottieTask.EXECUTOR before each test
 * and restoring it after. This lets recordStarts attach its listener before any composition
 * arrives. awaitStarts then runs the held reads and idles the main looper until the expected
 * number of starts has been recorded. WAITING names the views that must sit at zero scale while
 * the screen waits.
 */
package com.cyleto.nboost.boost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.stranger.twoboost.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class HomeRecommandActivityTest {
    /**
     * assertWaiting expects these views collapsed, and the reload test scales them back to 1 so it
     * can prove the reload tap collapses them again.
     */
    private static final int[] WAITING = {R.id.ll_adcontainer, R.id.btn_close, R.id.rl_reload};
    /**
     * Captured once when the class loads, so releaseAssetLoads can put back the real executor even
     * though every test overwrites the shared static field.
     */
    private static final Executor LOTTIE = LottieTask.EXECUTOR;
    /**
     * Only the executor installed in holdAssetLoads adds to this list, and only awaitStarts
     * empties it, oldest task first.
     */
    private final List<Runnable> loads = new ArrayList<>();

    /** Lottie reads assets on its own threads: hold each read until the test listens for its start. */
    @Before
    public void holdAssetLoads() {
        // With loads::add as the executor, each submitted read is queued instead of run, so no
        // composition can reach a view before recordStarts has added its listener.
        LottieTask.EXECUTOR = loads::add;
    }

    @After
    public void releaseAssetLoads() {
        LottieTask.EXECUTOR = LOTTIE;
    }

    /** The emoji each start plays; each run stops once seen (Lottie steps by the wall clock). */
    private static List<String> recordStarts(final LottieAnimationView view) {
        final List<String> started = new ArrayList<>();
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The emoji is found by a quoted name in the composition's text: a composition
                // whose string holds 'wink' adds "wink". One that holds none of the three adds
                // nothing, and the count in awaitStarts then fails.
                String composition = view.getComposition().toString();
                for (String name : new String[]{"shock", "wink", "tongue"}) {
                    if (composition.contains("'" + name + "'")) started.add(name);
                }
                view.cancelAnimation();
            }
        });
        return started;
    }

    /** A read composition reaches the view through the main looper. */
    private void awaitStarts(List<String> started, int count) throws InterruptedException {
        // Gives up after 300 rounds of 10 ms sleep, about three seconds plus the work done. Each
        // round runs the held reads, then idles the looper so the loaded composition is set on the
        // view and its start is heard.
        for (int i = 0; i < 300 && started.size() < count; i++) {
            while (!loads.isEmpty()) loads.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exact equality, so an extra start fails too, for example two starts when one was
        // awaited.
        assertEquals(count, started.size());
    }

    private static void assertWaiting(HomeRecommandActivity activity) {
        for (int id : WAITING) {
            // Both scales are 0 while the screen waits, so their sum must be exactly 0.
            assertEquals(0f, activity.findViewById(id).getScaleX() + activity.findViewById(id).getScaleY(), 0f);
        }
    }

    @Test
    public void openPlaysTheEmojiWhileWaitingThenFallsBackToTheStore() throws Exception {
        // Only create() is driven, so onCreate alone must set up the waiting state and start the
        // first emoji load.
        HomeRecommandActivity activity = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        assertWaiting(activity);
        List<String> started = recordStarts((LottieAnimationView) activity.findViewById(R.id.lottie_countdown));
        awaitStarts(started, 1);
        // The emoji played on open is "shock", the first of the cycle.
        assertEquals(Arrays.asList("shock"), started);
        assertEquals(1f, activity.findViewById(R.id.emoji_tips).getAlpha(), 0f);

        // The stand-in network answers "no fill".
        Intent store = shadowOf(activity).getNextStartedActivity();
        // On the no-fill answer the screen starts a view intent for the store page and finishes
        // itself.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.recommendedapp", store.getDataString());
        assertTrue(activity.isFinishing());

        // With no app for the store link the screen still just closes.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when the
        // started intent has no handler, so this screen must still finish with no store app
        // present.
        HomeRecommandActivity noStore = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noStore.isFinishing());
    }

    @Test
    public void eachTapPlaysTheNextEmojiAndLogsIt() throws Exception {
        HomeRecommandActivity activity = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        LottieAnimationView emoji = activity.findViewById(R.id.lottie_countdown);
        List<String> started = recordStarts(emoji);
        awaitStarts(started, 1);
        // Four taps after the opening play. The cycle has three emoji, so the fourth and fifth
        // starts wrap back to "shock" and "wink".
        for (int tap = 1; tap <= 4; tap++) {
            emoji.performClick();
            awaitStarts(started, tap + 1);
        }
        assertEquals(Arrays.asList("shock", "wink", "tongue", "shock", "wink"), started);
        // Only taps log "play_emoji": five starts, but the opening play writes no entry, so four
        // taps give four entries.
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("play_emoji".equals(item.msg)) logged++;
        }
        assertEquals(4, logged);
    }

    @Test
    public void closeAndBackLeaveWithoutAnimationAndReloadReplaysTheIntro() throws Exception {
        HomeRecommandActivity closed = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        closed.findViewById(R.id.btn_close).performClick();
        assertTrue(closed.isFinishing());
        // Zero enter and exit ids mean the close set no pending transition animation.
        assertEquals(0, shadowOf(closed).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadowOf(closed).getPendingTransitionExitAnimationResourceId());
        // Closing goes straight out, starting no store intent.
        assertNull(shadowOf(closed).getNextStartedActivity());

        HomeRecommandActivity backed = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());

        HomeRecommandActivity reloaded = Robolectric.buildActivity(HomeRecommandActivity.class).create().get();
        LottieAnimationView emoji = reloaded.findViewById(R.id.lottie_countdown);
        List<String> started = recordStarts(emoji);
        awaitStarts(started, 1);
        emoji.performClick();
        awaitStarts(started, 2);
        // The waiting views are forced back to full scale first, so the assertWaiting below is
        // proven by the reload tap alone.
        for (int id : WAITING) {
            reloaded.findViewById(id).setScaleX(1f);
            reloaded.findViewById(id).setScaleY(1f);
        }
        reloaded.findViewById(R.id.lottie_reload).performClick();
        assertWaiting(reloaded);
        awaitStarts(started, 3);
        // Reload restarts the cycle at "shock" instead of going on to "tongue".
        assertEquals(Arrays.asList("shock", "wink", "shock"), started);
    }
}
