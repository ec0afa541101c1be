/*
 * Shows an animated emoji while waiting on BoostInitializer's ad listener, then swaps the
 * delivered ad in; on the listener's onError it opens the store link and closes. onCreate sets the
 * listener, binds the views and runs playIntro. playIntro calls BoostInitializer's init and
 * shrinks the ad, close and reload views to zero scale. Each delivered ad goes through
 * AdViewFactory to showAd, which hides the emoji and grows those views back. Tapping the reload
 * animation replays the intro, tapping the emoji cycles its animation, and onDestroy calls destroy
 * on the BoostInitializer instance.
 */
package com.cyleto.nboost.boost.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.k;
import com.facebook.appevents.g;
import com.google.android.gms.ads.formats.d;
import com.cyleto.nboost.ads.AdListener;
import com.cyleto.nboost.ads.AdViewFactory;
import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.base.BaseFragmentActivity;
import com.stranger.twoboost.R;

public class HomeRecommandActivity extends BaseFragmentActivity {

    private LottieAnimationView reloadAnimation;
    private LinearLayout adContainer;
    private TextView tipsView;
    private LottieAnimationView countdownAnimation;
    private View reloadLayout;
    private ImageButton closeButton;

    /**
     * Counts emoji taps; the count modulo 3 picks the next animation.
     */
    int clickCount = 0;




    /**
     * Swaps any earlier ad out of the container, stops the looping emoji and shrinks it over 600
     * ms while the tip fades in 300 ms. After a 600 ms delay, the ad, close button and reload area
     * overshoot from zero to full size in 800 ms. The reload animation plays once its area has
     * grown.
     */
    private void showAd(View theAd) {
        adContainer.removeAllViews();
        adContainer.addView(theAd);
        countdownAnimation.cancelAnimation();
        countdownAnimation.animate().scaleX(0.0f).scaleY(0.0f).setDuration(600).start();
        tipsView.animate().alpha(0.0f).setDuration(300).start();
        adContainer.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(600).setDuration(800)
                .setInterpolator(new OvershootInterpolator()).start();
        closeButton.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(600).setDuration(800)
                .setInterpolator(new OvershootInterpolator()).start();
        reloadLayout.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(600).setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (reloadAnimation != null) {
                    reloadAnimation.playAnimation();
                }
            }
        }).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Loads the named asset into the countdown view and plays it; countdownAnimation is null until
     * onCreate binds it.
     */
    private void playAnimation(String name) {
        if (countdownAnimation != null) {
            countdownAnimation.setAnimation(name);
            countdownAnimation.playAnimation();
        }
    }

    /**
     * Resets to the waiting state. The views that showAd grows are set to zero scale, the tip
     * fades back in, the reload animation stops, and the emoji returns to full size playing the
     * shock animation. On a reload, the old ad stays in the container, invisible at zero scale,
     * until the next showAd clears it.
     */
    private void playIntro() {
        BoostInitializer.getInstance(this).init(this);
        reloadLayout.setScaleY(0.0f);
        reloadLayout.setScaleX(0.0f);
        closeButton.setScaleY(0.0f);
        closeButton.setScaleX(0.0f);
        adContainer.setScaleY(0.0f);
        adContainer.setScaleX(0.0f);
        tipsView.animate().alpha(1.0f).setDuration(300).start();
        reloadAnimation.cancelAnimation();
        countdownAnimation.animate().scaleX(1.0f).scaleY(1.0f).setDuration(600).start();
        playAnimation("emoji_shock.json");
    }

    /**
     * The screen closes whether or not the store link could be opened.
     */
    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.recommendedapp"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the store link: the screen still closes.
        }
        goBack();
    }

    /**
     * Finishes with no exit animation, since both transition resources are 0.
     */
    @Override
    public void goBack() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClickEvent(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homerecommand);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Each loaded-ad callback builds a view with AdViewFactory and shows it only when that
        // view is non-null; a null view leaves the emoji running.
        BoostInitializer.getInstance(HomeRecommandActivity.this).setAdListener(new AdListener() {
            @Override
            public void onFacebookAdLoaded(com.facebook.ads.h ad) {
                View adView = AdViewFactory.createAdView(getApplicationContext(), ad);
                if (adView != null) {
                    showAd(adView);
                }
            }

            @Override
            public void onFacebookAdsLoaded(k page) {

            }

            @Override
            public void onAdMobContentLoaded(d ad) {
                View adView = AdViewFactory.createAdView(getApplicationContext(), ad);
                if (adView != null) {
                    showAd(adView);
                }
            }

            @Override
            public void onAdMobAppInstallLoaded(com.google.android.gms.ads.formats.c ad) {
                View adView = AdViewFactory.createAdView(getApplicationContext(), ad);
                if (adView != null) {
                    showAd(adView);
                }
            }

            // Any error opens the store link and closes the screen; only errorCode is logged.
            @Override
            public void onError(int adType, int errorCode) {
                openStore();
                Log.e("mmmm", "errortype=" + errorCode);
            }
        });

        adContainer = (LinearLayout) findViewById(R.id.ll_adcontainer);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        tipsView = (TextView) findViewById(R.id.emoji_tips);
        reloadLayout = findViewById(R.id.rl_reload);
        reloadAnimation = (LottieAnimationView) findViewById(R.id.lottie_reload);
        reloadAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playIntro();
            }
        });
        countdownAnimation = (LottieAnimationView) findViewById(R.id.lottie_countdown);
        // The emoji loops until showAd cancels it.
        countdownAnimation.loop(true);
        countdownAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1, 2, 3 and 4 give indices 1, 2, 0 and 1, so wink, tongue, shock and wink.
                // The first tap therefore moves away from the shock animation that playIntro
                // started.
                clickCount++;
                int index = clickCount % 3;
                if (index == 1) {
                    playAnimation("emoji_wink.json");
                } else if (index == 2) {
                    playAnimation("emoji_tongue.json");
                } else {
                    playAnimation("emoji_shock.json");
                }
                g.a(HomeRecommandActivity.this).a("play_emoji");
            }
        });
        // Runs last because it touches every view bound above.
        playIntro();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls destroy on the instance that playIntro initialized.
        BoostInitializer.getInstance(this).destroy();
    }
}
