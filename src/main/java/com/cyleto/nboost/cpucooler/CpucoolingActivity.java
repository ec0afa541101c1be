/*
 * Runs a single cooling screen, unless a previous run was recorded less than a minute ago, in
 * which case it shows the result fragment at once. Otherwise it reads a starting temperature and
 * starts a background task that collects other apps' process or package names. It also plays a
 * scan animation whose position sets the clip level of the thermometer image. When the scan view
 * finishes, the collected processes are killed and a second reading sets the drop shown. Result
 * text, falling app icons and snow are then animated, and the snow view's finish callback leads to
 * the result fragment. Lifecycle callbacks set inBackground, which blocks fragment commits while
 * the activity is stopped.
 */
package com.cyleto.nboost.cpucooler;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.cyleto.nboost.cpucooler.fragment.ResultFragment;
import com.cyleto.nboost.cpucooler.receiver.AppIconLoader;
import com.cyleto.nboost.cpucooler.widget.AnimateSnowView;
import com.cyleto.nboost.cpucooler.widget.CircleProgress;
import com.cyleto.nboost.cpucooler.widget.CoolerDrawable;
import com.cyleto.nboost.cpucooler.widget.ScanView;
import com.cyleto.nboost.cpucooler.widget.TwinkleView;
import com.stranger.twoboost.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the ScanView listener, so the scan view drives both the thermometer clip level and the
 * start of process killing.
 */
public class CpucoolingActivity extends FragmentActivity implements ScanView.ScanListener {

    TwinkleView twinkleView;
    ScanView scanView;
    ImageView temperatureImage;
    private FrameLayout container;
    /**
     * While true, the runnable posted by startPulse keeps re-posting itself;
     * animateTemperatureDrop clears it to end the pulse.
     */
    private boolean textPulseActive;

    /**
     * True after onStop or onSaveInstanceState, false after onStart or onResume;
     * showResultFragment checks it before committing.
     */
    private boolean inBackground;

    private TextView temperatureText;
    private CircleProgress circleProgress;
    private AnimateSnowView snowView;
    private TextView temperatureSymbolText;
    private TextView coolerInfoText;
    private TextView dropSizeText;
    private TextView dropText;
    private TextView dropSizeSymbolText;
    private View resultContainer;
    private View animateContainer;
    /**
     * Whole-degree part of the first reading; baseline for both the drop calculation and the
     * per-second countdown text.
     */
    private int initialTemperature;
    private View[] snowViews;
    private ImageView[] dropIcons;
    /**
     * Degrees shown as removed, set in readTemperature and used by the tick handler and the final
     * result message.
     */
    private int droppedDegrees;
    private CoolerDrawable waveDrawable;
    private ClipDrawable clipDrawable;
    /**
     * Container bounds in parent coordinates, refreshed on every layout pass and compared with the
     * scan position in updateClipLevel.
     */
    private int containerBottom;
    private int containerTop;
    private int containerHeight;
    /**
     * 状态栏着色
     */
    private StatusBarTint tintManager;

    /**
     * Status bar tinting is applied only on API 19 and above; older devices keep the default bar.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            tintManager = new StatusBarTint(this);
            // enable status bar tint
            tintManager.setTintEnabled(true);
            // set a custom tint color for status bar
            tintManager.setTintColor(getResources().getColor(R.color.theme_blue));
        }
    }

    /**
     * Builds one falling-snow animation: fade in over 1 s, drop 200 dp and turn 180° over 2.5 s,
     * and fade out from 1 s to 3 s. The overall set is delayed by startDelay ms.
     */
    private AnimatorSet createFloatAnimator(View view, int startDelay) {

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1.0f);
        alphaAnimator1.setDuration(1000);

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, DensityUtil.dpToPx(this, 200));
        translationYAnimator.setDuration(2500);

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0, 180);
        rotationAnimator.setDuration(2500);

        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0);
        alphaAnimator2.setStartDelay(1000);
        alphaAnimator2.setDuration(2000);

        animatorSet.playTogether(alphaAnimator1,translationYAnimator , rotationAnimator, alphaAnimator2);

        animatorSet.setStartDelay(startDelay);

        return animatorSet;
    }

    private void showResult(String msg) {
        showResultFragment(msg);
    }

    /**
     * Commits are skipped once state may have been saved, because FragmentTransaction.commit
     * throws after onSaveInstanceState; in that case the result is simply not shown.
     */
    private void showResultFragment(String msg) {
        if (!inBackground) {
            ResultFragment fragment = (ResultFragment) ResultFragment.newInstance(
                    getResources().getString(R.string.text_cooler), msg);
            getFragmentManager().beginTransaction().replace(R.id.fl_boosting_rootview, fragment).commit();
        }
    }

    /**
     * Wires the scan view, thermometer image and twinkle view, and starts their animations one
     * second later.
     */
    private void setupViews() {
        twinkleView = (TwinkleView) findViewById(R.id.changedrawable);
        scanView = (ScanView) findViewById(R.id.scanview);
        temperatureImage = (ImageView) findViewById(R.id.temprature_img);

        // The scan view reports its position through updateClipLevel and its end through
        // onScanFinished.
        scanView.setClipListener(this);

        container = (FrameLayout) findViewById(R.id.container_fl);
        // Container bounds are only known after layout, so they are captured in a global layout
        // listener rather than read here.
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerBottom = container.getBottom();
                containerTop = container.getTop();
                containerHeight = container.getHeight();
            }
        });
        waveDrawable = new CoolerDrawable(CpucoolingActivity.this);
        // Clipped vertically from the top, so lowering the level hides the lower part of the wave
        // drawable; level 10000 shows all of it.
        clipDrawable = new ClipDrawable(waveDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
        temperatureImage.setImageDrawable(clipDrawable);
        clipDrawable.setLevel(10000);

        // The one-second delay lets the screen settle before the scan, twinkle and blue-to-orange
        // colour animation start together.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scanView.startScan();
                twinkleView.startTwinkle();
                waveDrawable.animateColor(getResources().getColor(R.color.theme_blue), getResources().getColor(R.color.theme_orange_one));
            }
        }, 1000);

    }

    /**
     * Counts countdown steps from 1 to 5; each step lowers the shown temperature by one fifth of
     * droppedDegrees.
     */
    private int tickCount = 1;
    private final int updateMessageWhat = 1001;

    /**
     * 接收消息更新，并在UI上显示
     */
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateMessageWhat:
                    // Stops re-posting after the fifth step, so the countdown lasts about five
                    // seconds.
                    if (tickCount > 5) {
                        return;
                    }
                    // Example: initial 45 and drop 3 give a step of 0.6, so the text reads 44.4,
                    // 43.8, 43.2, 42.6 and then 42.0, one second apart.
                    float step = droppedDegrees / 5.0f;
                    DecimalFormat format = new DecimalFormat("###.0");
                    temperatureText.setText("" + format.format(initialTemperature - tickCount * step));
                    tickCount++;
                    tickHandler.sendEmptyMessageDelayed(updateMessageWhat, 1000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the reading truncated to an int, so 41.8 becomes 41, and shows it in the temperature
     * text.
     */
    public void loadInitialTemperature() {
        TemperatureReader.read(new TemperatureReader.TemperatureCallback() {
            @Override
            public void onReading(TemperatureReader.TemperatureReading reading) {
                float temp = reading.getTemperature();
                initialTemperature = (int) temp;
                setTemperatureText(initialTemperature);
            }
        });
    }

    private void setTemperatureText(int temp) {
        temperatureText.setText(String.valueOf(temp));
    }

    /**
     * Maps the scan line's y position to a clip level. Example: top 100, bottom 600, height 500
     * and level 350 give over 250 and a clip level of 10000 − 5000 = 5000, showing half the image.
     * Positions outside the container are ignored.
     */
    @Override
    public void updateClipLevel(int level) {
        if (level <= containerBottom && level >= containerTop) {
            int over = (containerBottom - level);
            clipDrawable.setLevel(10000 - over * 10000 / containerHeight);
        }
    }

    /**
     * Fades the scan frame out after 300 ms and hides the three texts at once, so animateResultIn
     * can fade them back in. Once the cool-down layout has faded in, process killing starts.
     */
    @Override
    public void onScanFinished() {
        findViewById(R.id.scanview_fl).animate().alpha(0).setInterpolator(new DecelerateInterpolator())
                .setStartDelay(300)
                .setDuration(500).start();
        coolerInfoText.animate().alpha(0).setDuration(0).start();
        temperatureText.animate().alpha(0).setDuration(0).start();
        temperatureSymbolText.animate().alpha(0).setDuration(0).start();

        findViewById(R.id.cool_down_rl).animate().alpha(1.0f).setDuration(300).setStartDelay(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                killProcesses();
            }
        }).start();
    }

    /**
     * The list is created before the task starts because collectRunningProcesses fills it on a
     * pool thread. The thread-pool executor lets the later kill task run beside it instead of
     * queueing.
     */
    private void startProcessScan() {
        processesToKill = new ArrayList<String>();
        scanTask = new ProcessScanTask();
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a second reading and derives the drop. A measured drop of at least one degree is used
     * as is (48 → 46 gives 2); otherwise a random value from 1 to 3 is used. The resulting
     * temperature is saved as both the last cooler and last notification temperature before the
     * result animates in.
     */
    private void readTemperature() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TemperatureReader.read(new TemperatureReader.TemperatureCallback() {
                    @Override
                    public void onReading(TemperatureReader.TemperatureReading reading) {
                        int finalTemperature = (int) reading.getTemperature();
                        Random random = new Random();
                        droppedDegrees = random.nextInt(3) + 1;
                        /** 通过读取的最后一次记录判断实际温度降低 */
                        if((initialTemperature - finalTemperature) >= 1){
                            droppedDegrees = initialTemperature - finalTemperature;
                        }
                        int lastTemp = initialTemperature - droppedDegrees;
                        /** 保存 cooler 冷却的温度 */
                        AppSettings.setLastCoolerTemp(lastTemp);
                        AppSettings.setLastNotificationTemp(lastTemp);
                        animateResultIn();
                    }
                });
            }
        }, 0);


    }

    /**
     * Lifts the animate container 50 px while fading it in over 300 ms, then starts snow, progress
     * and text animations. Drop icons run here only if the scan has already finished. Otherwise
     * scanPending is cleared so onScanDone starts them later.
     */
    private void animateResultIn() {
        animateContainer.animate().translationYBy(-50).alpha(1.0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                startSnowAnimations();
                if (scanDone) {
                    animateDropIcons();
                } else {
                    scanPending = false;
                }

                circleProgress.startProgress();
                snowView.startSnow();

                coolerInfoText.animate().translationYBy(-50).alpha(1.0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        textPulseActive = true;
                        startPulse();

                    }
                }).start();

                temperatureText.animate().translationYBy(-50).alpha(1.0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        // The countdown starts only after the temperature text is fully visible
                        // again.
                        tickHandler.sendEmptyMessage(updateMessageWhat);
                    }
                }).start();
                temperatureSymbolText.animate().translationYBy(-50).alpha(1.0f).setDuration(300).start();
            }
        }).start();
    }

    /**
     * Starts the second temperature reading, then kills processes off the main thread. Killing
     * happens only if the scan task has finished; otherwise only the run time is stored. Each name
     * gets SIGKILL when a pid is found, and a killBackgroundProcesses request.
     */
    private void killProcesses() {
        readTemperature();
        new AsyncTask() {

            @Override
            protected java.lang.Object doInBackground(java.lang.Object[] p1) {
                if (processesToKill != null && scanDone) {
                    for (String processName : processesToKill) {
                        int pid = ActivityHelper.findPidByProcessName(CpucoolingActivity.this, processName);
                        if (pid != -1) {
                            Process.sendSignal(pid, Process.SIGNAL_KILL);
                        }
                        ActivityManager am = (ActivityManager) getApplicationContext()
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        am.killBackgroundProcesses(processName);
                    }
                }
                /** 保存 cooler 运行时间 */
                AppSettings.setLastCoolerTime(System.currentTimeMillis());
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills processesToKill by API level and always returns an empty string. Above API 23 it uses
     * running services, skipping system apps and this app's process, and stores unique package
     * names. On 22–23 it takes every process from the AndroidProcesses library except this
     * package, without de-duplication. Below 22 it uses running app processes, skipping names
     * containing "system" and this package.
     */
    @SuppressLint("NewApi")
    private String collectRunningProcesses() {
        PackageManager pm = getPackageManager();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String myPackageName = getPackageName();
        if (Build.VERSION.SDK_INT > 23) {
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : services) {
                String packageName = service.service.getPackageName();
                try {
                    int flags = pm.getApplicationInfo(packageName, 0).flags;
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        continue;
                    }
                    if (!service.process.equals(myPackageName)) {
                        if (!processesToKill.contains(packageName)) {
                            processesToKill.add(packageName);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        } else if (Build.VERSION.SDK_INT >= 22) {
            List<AndroidAppProcess> runningAppProcesses = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : runningAppProcesses) {
                if (!process.name.equals(myPackageName)) {
                    processesToKill.add(process.name);
                }
            }

        } else {
            List<ActivityManager.RunningAppProcessInfo> proINfoList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : proINfoList) {
                String processName = processInfo.processName;
                // 系统进程跳过
                if (processName.indexOf("system") >= 0)
                    continue;
                // 自己的进程跳过
                if (processName.equals(myPackageName)) {
                    continue;
                }
                processesToKill.add(processName);
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cooling);
        inBackground = false;
        boolean fromResult = getIntent().getBooleanExtra("from_result", false);
        boolean cdTimeOver = getIntent().getBooleanExtra("cd_time", false);
        setupStatusBar();
        BoostInitializer.getInstance(this).init((Context) this);

        // A run recorded within the last 60 s (time saved in killProcesses) skips the whole
        // animation and shows the result with an empty message.
        boolean lastRun = System.currentTimeMillis() - AppSettings.getLastCoolerTime() <= 60 * 1000;
        if (lastRun) {
            showResult("");
        } else {
            setupViews();
            loadInitialTemperature();
            startProcessScan();
            // Running index for filling the six drop icon slots below.
            int index = 0;

            resultContainer = findViewById(R.id.rl_result_container);

            animateContainer = findViewById(R.id.ll_animate_container);
            animateContainer.setAlpha(0);

            // Six icon slots; the first processesToKill.size() of them receive real app icons in
            // animateDropIcons.
            dropIcons = new ImageView[6];
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon1);
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon2);
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon3);
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon4);
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon5);
            dropIcons[index++] = (ImageView) findViewById(R.id.iv_drop_icon6);

            snowViews = new View[3];
            snowViews[0] = findViewById(R.id.iv_drop_snow1);
            snowViews[1] = findViewById(R.id.iv_drop_snow2);
            snowViews[2] = findViewById(R.id.iv_drop_snow3);

            dropSizeText = (TextView) findViewById(R.id.tv_drop_size);
            dropSizeText.setAlpha(0);

            dropText = (TextView) findViewById(R.id.tv_drop);
            dropText.setAlpha(0);

            dropSizeSymbolText = (TextView) findViewById(R.id.tv_dropsize_symbal);
            dropSizeSymbolText.setAlpha(0);

            temperatureText = (TextView) findViewById(R.id.tv_temperature);

            temperatureSymbolText = (TextView) findViewById(R.id.tv_temperature_symbal);
            temperatureSymbolText.setText("°C");

            coolerInfoText = (TextView) findViewById(R.id.tv_cooler_info);
            coolerInfoText.setAlpha(0);

            circleProgress = (CircleProgress) findViewById(R.id.slimCircle);
            // The 8-second start animation sets how long the progress ring fills during the result
            // phase.
            circleProgress.setStrokeWidth(15);
            circleProgress.setStartAnimationDuration(8000);

            snowView = (AnimateSnowView) findViewById(R.id.animate_snowView);
            // When the snow animation ends, animateTemperatureDrop fades the screen out and shows
            // the result.
            snowView.setCallback(new AnimateSnowView.SnowCallback() {

                @Override
                public void onFinished() {
                    animateTemperatureDrop();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        inBackground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Stops snow and cancels the scan task with interruption, so neither keeps running for a
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (snowView != null) {
            snowView.stopSnow();
        }
        if (scanTask != null) {
            scanTask.cancel(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        inBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    /**
     * Stays true until animateResultIn's end action runs. Together with scanDone it makes
     * whichever of the scan task and the result animation finishes second start the drop icons.
     */
    private boolean scanPending = true;
    private boolean scanDone = false;
    /**
     * Written on the scan task's pool thread and read on the main thread after onPostExecute and
     * in the kill task.
     */
    private List<String> processesToKill;
    private ProcessScanTask scanTask;

    /**
     * Collects process names off the main thread. Its main-thread callbacks reset and then set
     * scanDone around the collection.
     */
    private class ProcessScanTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            scanDone = false;
        }

        @Override
        protected String doInBackground(String... params) {
            return scanProcesses(params);
        }

        protected String scanProcesses(String... params) {
            String resultStr = collectRunningProcesses();
            return resultStr;
        }

        @Override
        protected void onPostExecute(String result) {
            onScanDone(result);
        }

        /**
         * Starts the icons only if animateResultIn has already run its end action; otherwise that
         * end action starts them.
         */
        protected void onScanDone(String result) {
            scanDone = true;
            if (!scanPending) {
                animateDropIcons();
            }
        }

    }

    /**
     * Staggers the three snow animations at 500, 1300 and 2100 ms.
     */
    private void startSnowAnimations() {
        int delay = 500;
        for (int i = 0; i < snowViews.length; i++) {
            createFloatAnimator(snowViews[i], delay).start();
            delay = delay + 800;
        }
    }

    /**
     * Gives each slot a random turn from −134° to 135° and a fall of 150–179 dp, starting 500 ms
     * apart plus 300 ms per index (500 to 2000 ms), fading out as it falls. A slot with no process
     * name, or whose icon lookup returns null, keeps its layout image.
     */
    private void animateDropIcons() {
        for (int i = 0; i < dropIcons.length; i++) {
            if (i < processesToKill.size()) {
                String processName = processesToKill.get(i);
                Drawable icon = AppIconLoader.getAppIcon(processName, this);
                if (icon != null) {
                    dropIcons[i].setImageDrawable(icon);
                }

            }
            int degree = 135 - new Random().nextInt(270);
            int translation = new Random().nextInt(30) + 150;
            dropIcons[i].animate().setStartDelay(500 + i * 300)
                    .setDuration(1000)
                    .rotation(degree)
                    .translationYBy(DensityUtil.dpToPx(this, translation))
                    .alpha(0)
                    .start();
        }
    }

    /**
     * Toggles the info text between full and half opacity. Each 500 ms fade ends before the 600 ms
     * re-check, so alpha sits exactly on one of the two values. A run that finds neither value
     * changes nothing and only re-posts.
     */
    private void startPulse() {
        coolerInfoText.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (coolerInfoText.getAlpha() == 1.0f) {
                    coolerInfoText.animate().alpha(0.5f).setDuration(500).start();
                } else if (coolerInfoText.getAlpha() == 0.5) {
                    coolerInfoText.animate().alpha(1.0f).setDuration(500).start();
                }
                if (textPulseActive) {
                    coolerInfoText.postDelayed(this, 600);
                }

            }
        }, 0);
    }

    /**
     * Stops the pulse, then lifts and fades the temperature texts, progress ring, snow view and
     * info text. After the info text's 250 ms delay and 200 ms fade, it shows the result with the
     * drop, e.g. "2 °C Droped".
     */
    private void animateTemperatureDrop() {
        textPulseActive = false;
        temperatureText.animate().translationYBy(-30).alpha(0).setDuration(200).setStartDelay(150).start();
        temperatureSymbolText.animate().translationYBy(-30).alpha(0).setDuration(200).setStartDelay(150).start();
        circleProgress.animate().translationYBy(-25).alpha(0).setDuration(200).start();
        snowView.animate().translationYBy(-25).alpha(0).setDuration(200).start();
        coolerInfoText.animate().translationYBy(-30).alpha(0).setDuration(200).setStartDelay(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        showResult(String.valueOf(droppedDegrees) + " °C Droped");
                    }
                }).start();
    }
}
