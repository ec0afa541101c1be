/*
 * Runs the memory-boost screen. The "close_apps" list from the starting intent goes to a
 * BoostOverlay. When the overlay reports back through onFinished, the activity either shows the
 * result fragment at once or plays a freed-memory animation that ends in it. An absent or empty
 * list skips the overlay and shows the result straight away. The stopped flag, kept by the
 * lifecycle callbacks, holds a result back while fragment commits are unsafe, and onResume replays
 * it. A registered HomeKeyWatcher closes the screen on the home or recent-apps key, and back is
 * honored only once the result is up.
 */
package com.cyleto.nboost.boost;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.service.BoostOverlay;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.ViewUtils;
import com.cyleto.nboost.cpucooler.fragment.ResultFragment;
import com.cyleto.nboost.cpucooler.receiver.HomeKeyWatcher;
import com.cyleto.nboost.junk.StorageUtil;
import com.stranger.twoboost.R;

import java.util.ArrayList;

public class BoostActivity extends BaseFragmentActivity implements BoostOverlay.FinishListener
{
    /**
     * True from onSaveInstanceState or onStop until onStart or onResume; showResult reads it to
     * choose between committing now and deferring.
     */
    private boolean stopped;
    /**
     * Stays null when the intent carries no apps, because onCreate returns before creating it.
     */
    private BoostOverlay boostTask;
    private View colorfulBackground;
    private TextView dropSizeView;
    private TextView dropSizeSymbolView;
    private TextView dropView;
    /**
     * Formatted freed size, set in animateIn and reused by animateOut to build the result message.
     */
    private String ramText;
    private HomeKeyWatcher coolerController;
    private ArrayList<String> closeAppList = new ArrayList<String>();
    /**
     * Set once the result fragment is committed; until then onBackPressed ignores back presses.
     */
    private boolean resultShown;
    /**
     * Message held while stopped. Only the last deferred one is kept, and onResume shows it and
     * then clears it.
     */
    private String pendingResult;


    /**
     * Grows the background with an overshoot over 800 ms and pops the number, unit and label from
     * 70% scale and zero opacity to full in 200 ms. The label's end action then chains into
     * animateOut.
     */
    private void animateIn() {
        colorfulBackground.animate()
                .scaleY(1f)
                .scaleX(1f)
                .setDuration(800)
                .setInterpolator(new OvershootInterpolator())
                .start();

        // 默认 68MB
        ramText = StorageUtil.formatSize(getIntent().getLongExtra("freeRam_value", 71303168L));
        // The formatted size must contain a space, because s[1] is read without a check; a text
        // such as "68 MB" splits into "68" and "MB".
        String[] s = ramText.split(" ");//分割成数值和单位
        dropSizeView.setText(s[0]);//数值
        dropSizeSymbolView.setText(s[1]);//单位
        // Starting these at 0.7 lets the 1f targets below expand each view with an overshoot.
        dropSizeView.setScaleX(0.7f);
        dropSizeView.setScaleY(0.7f);
        dropSizeSymbolView.setScaleX(0.7f);
        dropSizeSymbolView.setScaleY(0.7f);
        dropView.setScaleX(0.7f);
        dropView.setScaleY(0.7f);
        dropSizeView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(0)
                .start();
        dropSizeSymbolView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(0)
                .start();
        dropView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animateOut();
                    }
                })
                .start();
    }

    /**
     * After a 1600 ms hold, the three texts drift up 25 px and fade out over 500 ms while the
     * background grows to five times its size over 600 ms. The background's end action posts the
     * result, about 2.4 s after animateIn began (200 + 1600 + 600 ms).
     */
    private void animateOut() {
        dropView.animate()
                .translationYBy(-25f)
                .alpha(0f)
                .setDuration(500)
                .setStartDelay(1600)
                .start();
        dropSizeView.animate()
                .translationYBy(-25f)
                .alpha(0f)
                .setDuration(500)
                .setStartDelay(1600)
                .start();
        dropSizeSymbolView.animate()
                .translationYBy(-25f)
                .alpha(0f)
                .setDuration(500)
                .setStartDelay(1600)
                .start();
        colorfulBackground.animate()
                .scaleY(5f)
                .scaleX(5f)
                .setDuration(600)
                .setStartDelay(1600)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // While the activity is stopped, showResult keeps the message for
                        // onResume to show.
                        showResult(ramText + " Freed");
                    }
                })
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * The three texts start fully transparent so that only animateIn's alpha animation reveals
     * them. This runs only when there are apps to close.
     */
    private void findDropViews() {
        dropSizeView = (TextView) findViewById(R.id.tv_drop_size);
        dropSizeView.setAlpha(0f);

        dropView = (TextView) findViewById(R.id.tv_drop);
        dropView.setAlpha(0f);

        dropSizeSymbolView = (TextView) findViewById(R.id.tv_dropsize_symbal);
        dropSizeSymbolView.setAlpha(0f);
    }

    /**
     * The watcher is registered here and unregistered in onDestroy; either key ends the boost
     * through finishBoost.
     */
    private void initCooler() {
        coolerController = new HomeKeyWatcher(this);
        coolerController.setListener(new HomeKeyWatcher.KeyPressListener() {
            @Override
            public void onHomeKey() {
                finishBoost();
            }

            @Override
            public void onRecentApps() {
                finishBoost();
            }
        });
        coolerController.register();
    }

    /**
     * Removes the overlay before finishing. If that throws, for instance when boostTask was never
     * created because the app list was empty, goBack runs instead and opens ScanActivity.
     */
    private void finishBoost() {
        try {
            boostTask.removeOverlay();
            finish();
        } catch (Exception e) {
            goBack();
        }
    }

    private void initBackButton() {
        ImageView imgView = (ImageView) findViewById(R.id.title_back);
        imgView.setOnClickListener(this);
    }

    /**
     * The tint is applied only from API 19 upward; older versions keep the default status bar.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarTint tint = new StatusBarTint(this);
            tint.setTintEnabled(true);
            tint.setTintColor(getResources().getColor(R.color.cboost_clean_result_color));
        }
    }

    @Override
    public void goBack() {
        // The same timestamp is saved in AppSettings and sent to ScanActivity as "finishtime", so
        // both hold one value.
        long backPressedTime = System.currentTimeMillis();
        AppSettings.setBackPressedTime(context,backPressedTime);
        Intent intent=new Intent(this,ScanActivity.class);
        intent.putExtra("finishtime",backPressedTime);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    /**
     * Replaces the boosting layout's root container with a ResultFragment titled with the boost
     * string; an empty msg is passed through unchanged.
     */
    public void showResult(String msg) {
        // Committing a fragment transaction after onSaveInstanceState throws
        // IllegalStateException. The stopped flag defers the commit in that window to onResume.
        if (!stopped) {
            String title = getResources().getString(R.string.text_boost);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_boosting_rootview, ResultFragment.newInstance(title, msg))
                    .commit();
            resultShown = true;
        } else {
            pendingResult = msg;
        }
    }

    /**
     * When allStopped is true, the result shows at once with an empty message. When it is false,
     * the freed-memory animation plays, and its chain ends in showResult.
     */
    @Override
    public void onFinished(boolean allStopped) {
        if (allStopped) {
            showResult("");
        } else {
            animateIn();
        }
    }

    /**
     * Because super is not called, back presses before the result appears are swallowed; after
     * that, back goes to ScanActivity.
     */
    @Override
    public void onBackPressed() {
        if (resultShown)
            goBack();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.enableWindowHardwareAccel(this);
        setContentView(R.layout.cboost_clean_result_page);
        colorfulBackground = findViewById(R.id.view_colorfulbg);
        applyStatusBarColor();
        initBackButton();
        initCooler();
        stopped = false;

        // An absent or empty list shows the empty result and returns, leaving boostTask and the
        // drop views unset.
        ArrayList<String> list = getIntent().getStringArrayListExtra("close_apps");
        if (null == list || list.size() == 0) {
            showResult("");
            return;
        }
        for (String closeApp : list) {
            closeAppList.add(closeApp);
        }

        // Ad setup and the overlay run only when there are apps to close. findDropViews must run
        // before onFinished can reach animateIn.
        BoostInitializer.getInstance(BoostActivity.this).init(this);
        boostTask = new BoostOverlay(this);
        boostTask.show(closeAppList);
        boostTask.setFinishListener(this);
        findDropViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coolerController != null)
            coolerController.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        // Pending results wait for onResume, not onStart. stopped is cleared first so that the
        // replayed showResult commits.
        if (pendingResult != null) {
            showResult(pendingResult);
            pendingResult = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks commits unsafe as soon as state is saved, which may happen before onStop.
        stopped = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }



}
