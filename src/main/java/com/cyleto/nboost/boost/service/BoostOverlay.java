/*
 * Runs a full-screen overlay that steps through a list of package names one at a time. For each
 * package it shows the app icon, wiggles it, then drops it away. The end of each animation starts
 * the next step, so the chain is shake → fall → cleanNextApp → shake. The constructor registers a
 * receiver and inflates the views, then show(list) adds the window and, after 500 ms, starts the
 * chain. A broadcast carrying a true "FINISH" extra plays the closing animation, then calls the
 * FinishListener and removes the window, which also unregisters the receiver. A tap on the broom
 * sets cleaned, which stops the chain, and sends a force-stop broadcast.
 */
package com.cyleto.nboost.boost.service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.widget.BoostView;
import com.stranger.twoboost.R;

import java.util.HashMap;
import java.util.List;

public class BoostOverlay {
    /**
     * Set only by the one-argument constructor. Inflating, registering the receiver and sending
     * both broadcasts all use it.
     */
    private Context context;
    private RelativeLayout rootLayout;
    private ImageView rotateImage;
    private ImageView appIcon;
    private TextView countText;
    private FrameLayout broomLayout;
    private BoostView boostView;
    private RotateAnimation rotateAnimation;
    private WindowManager windowManager;
    private HashMap<String, ImageView> iconMap;
    /**
     * The caller's own list, not a copy. cleanNextApp removes entries from its front, so the
     * caller's list empties as the overlay runs.
     */
    private List<String> pkgList;
    private FinishListener finishListener;
    /**
     * Denominator of the "n/total" progress text. It is fixed by show from the list size before
     * any entry is removed.
     */
    private int totalCount;
    /**
     * Becomes true only when the broom is tapped. The shake and fall end listeners check it to
     * stop the chain, and finishBoost passes it to the listener.
     */
    private boolean cleaned;

    public BoostOverlay(Context context) {
        this.context = context;
        // The receiver field below is already set here, because field initializers run before the
        // constructor body. Passing a permission string limits delivery to senders that hold it.
        // The registration must be balanced by removeOverlay, which unregisters it.
        this.context.registerReceiver(receiver, new IntentFilter("BROADCAST_ACCESSIBILITY"), "com.cyleto.nboost.permission.BOOST", null);
        // Must run after context is assigned, since inflation uses it.
        initViews();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "FINISH" extra starts the closing sequence. Any other broadcast replays the
            // fall-away animation, and its end moves on to the next package until the broom is tapped.
            if (intent.getBooleanExtra("FINISH", false)) {
                showFinish();
            } else if (appIcon != null) {
                appIcon.clearAnimation();
                appIcon.startAnimation(animationSet);
            }
        }
    };

    /**
     * Timeline from the call: the icon hides at once and the running_tv label fades up between 400
     * and 700 ms. The count text switches to the finish string and fades between 600 and 900 ms,
     * and the end of that fade cancels the spinner and calls finishBoost. Meanwhile boostView
     * shrinks over 300 ms and boost_fl over 500 ms.
     */
    private void showFinish() {
        appIcon.setVisibility(View.GONE);
        rootLayout.findViewById(R.id.running_tv).animate().translationYBy(-50).alpha(0).setStartDelay(400).setDuration(300).start();
        countText.setText(context.getString(R.string.process_boost_clean_finish));
        countText.animate().translationYBy(-50).alpha(0).setStartDelay(600).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                rotateAnimation.cancel();
                finishBoost();
            }
        }).start();
        boostView.stop();
        boostView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(300).start();
        rootLayout.findViewById(R.id.boost_fl).animate().scaleX(0).scaleY(0).setDuration(500).start();
    }

    /**
     * Returns null when the package manager has no such package. cleanNextApp then sets a null
     * drawable, so that step shows no icon.
     */
    public Drawable getAppIcon(String pkgName, Context context) {
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return drawable;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Receives cleaned, which is true only if the broom was tapped before the closing sequence
     * ran.
     */
    public interface FinishListener {
        void onFinished(boolean cleaned);
    }

    public BoostOverlay() {

    }

    private void initViews() {
        // Inflated with no parent, so the window layout params from show decide the size.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.floatview_killappcover_layout, null);

        broomLayout = (FrameLayout) rootLayout.findViewById(R.id.clean_broom);
        iconMap = new HashMap<>();

        // cleaned is set before the animations are cleared, so any end listener that fires sees it
        // and does not start another package.
        broomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleaned = true;

                appIcon.clearAnimation();
                rotateImage.clearAnimation();
                boostView.stop();

                // Sends the same BROADCAST_FORCE_STOP intent, with FORCE_STOP false, that
                // cleanNextApp sends when the list runs out.
                forceStop();
                clicked = true;
            }
        });
        boostView = (BoostView) rootLayout.findViewById(R.id.container_fl);
        appIcon = (ImageView) rootLayout.findViewById(R.id.icon_img);
        rotateImage = (ImageView) rootLayout.findViewById(R.id.rotateImg);
        countText = (TextView) rootLayout.findViewById(R.id.running_count_tv);
        // totalCount is still 0 at this point because show has not run, so the text reads "0/0"
        // until the first package is handled.
        countText.setText("0/" + totalCount);

    }

    /**
     * Both the angle and the duration scale with the remaining list size, so the speed stays at
     * one turn per 2 s. For example, 5 packages give 18000 degrees over 36000 ms. An empty list
     * gives a zero-length, zero-angle rotation.
     */
    private void startRotation() {
        rotateAnimation = new RotateAnimation(0, pkgList.size() * 360 * 10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(pkgList.size() * 360 * 20);
        rotateImage.startAnimation(rotateAnimation);
    }

    /**
     * Notifies before removing, so the listener runs while the window is still attached.
     */
    private void finishBoost() {
        if (finishListener != null) {
            finishListener.onFinished(cleaned);
        }
        removeOverlay();
    }

    public void show(List<String> pkgList) {
        // -1 is MATCH_PARENT for both width and height, giving a full-screen window.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(-1, -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_NOT_FOCUSABLE is set on every API level, so key input stays with whatever
            // window is underneath.
            wmParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.gravity = Gravity.TOP;
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The window manager is stored so removeOverlay can remove the view through the same
        // instance.
        windowManager = (WindowManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this.getRootLayout(), wmParams);

        this.pkgList = pkgList;
        // Taken before cleanNextApp starts removing entries, so the total stays at the original
        // count.
        this.totalCount = pkgList.size();

        // new Handler() binds to the calling thread's looper, so show has to be called on a looper
        // thread. The delayed task lets the added window lay out first, because initAnimations
        // reads appIcon's top and height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The order matters. animationSet must exist before cleanNextApp starts a shake
                // whose end plays it, and rotateAnimation must exist before showFinish cancels it.
                initAnimations();
                startRotation();
                boostView.startAll();
                appIcon.setVisibility(View.VISIBLE);
                cleanNextApp();
            }
        }, 500);


    }

    private boolean clicked = false;

    public void forceStop() {
        context.sendBroadcast(new Intent().setAction("BROADCAST_FORCE_STOP").putExtra("FORCE_STOP", false));
    }

    private void sendForceStopBroadcast() {
        context.sendBroadcast(new Intent().setAction("BROADCAST_FORCE_STOP").putExtra("FORCE_STOP", false));
    }

    private void cleanNextApp() {
        // The list running out hides the icon and sends the force-stop broadcast. The overlay
        // itself stays up until a FINISH broadcast arrives.
        if (pkgList.isEmpty()) {
            if (appIcon != null) {
                appIcon.clearAnimation();
                appIcon.setVisibility(View.GONE);
                sendForceStopBroadcast();
            }
        } else {
            final String pkgName = pkgList.remove(0);
            // The subtraction runs before the string concatenation. With totalCount 5, the first
            // removal leaves 4 entries and the text shows "1/5".
            countText.setText(totalCount - pkgList.size() + "/" + totalCount);

            appIcon.setImageDrawable(getAppIcon(pkgName, context));
            // A zero-length move 50 px right at alpha 0, followed by a 250 ms move 50 px left to
            // alpha 1, brings each new icon in from the right.
            appIcon.animate().translationXBy(50).alpha(0).setDuration(0).start();
            appIcon.animate().translationXBy(-50).alpha(1).setDuration(250).start();

            // 图标要不停的抖动！
            shakeIcon(8);
        }
    }

    /**
     * The wiggle turns 0 to 10 degrees, swings between 10 and -10 repeat+1 times in 100 ms runs,
     * then turns 10 back to 0. With repeat 8 this takes 1100 ms. Its end starts the fall
     * animation, whose end calls cleanNextApp(), so each cycle handles one package until the
     * broom is tapped.
     */
    private void shakeIcon(int repeat) {
        AnimatorSet shakeSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(appIcon, View.ROTATION, 0f, 10f);
        animator1.setDuration(100);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(appIcon, View.ROTATION, 10f, -10f);
        animator2.setDuration(100);
        animator2.setRepeatCount(repeat);
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(appIcon, View.ROTATION, 10f, 0f);
        animator3.setDuration(100);
        shakeSet.play(animator2).before(animator3).after(animator1);
        shakeSet.start();
        shakeSet.setStartDelay(300);
        shakeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // With repeat -1 (ValueAnimator.INFINITE) the swing would never end, and the check
                // also keeps such a call from starting the fall. After a broom tap, cleaned ends
                // the chain here.
                if (repeat != -1 && !cleaned) {
                    appIcon.startAnimation(animationSet);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Null until the delayed task in show builds it. The shake end, the receiver and the fall's
     * own listener all replay this one instance.
     */
    AnimationSet animationSet;

    /**
     * Fall-away animation: the icon drops for 600 ms. From 300 ms it also fades and turns 180
     * degrees, ending at 900 ms, and the end moves on to the next package until the broom is tapped.
     */
    private void initAnimations() {
        // The fade and the 180-degree turn each run 300–900 ms. fillAfter keeps the icon hidden
        // until cleanNextApp's alpha animation brings it back.
        animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setStartOffset(300);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setStartOffset(300);
        rotateAnimation.setDuration(600);
        rotateAnimation.setFillAfter(true);
        // Moves the icon's centre down to 241 dp from the top of the layout. For example, if
        // dpToPx returns 723 and the icon has top 300 and height 120, the drop is 723 − 300 − 60 =
        // 363 px.
        TranslateAnimation translateAnimation2 =
                new TranslateAnimation(0, 0,
                        0,
                        DensityUtil.dpToPx(context, 241) - appIcon.getTop() - (appIcon.getHeight() / 2));
        translateAnimation2.setDuration(600);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation2);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Loops back to the next package unless the broom was tapped.
                if (!cleaned) cleanNextApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * unregisterReceiver throws if the receiver is not registered, so this can run only once per
     * overlay that was built with a context.
     */
    public void removeOverlay() {
        context.unregisterReceiver(receiver);
        // removeView throws if the view was never added, for example when show was not called.
        // Such an exception is printed and ignored.
        try {
            if (getRootLayout() != null) {
                windowManager.removeView(getRootLayout());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
