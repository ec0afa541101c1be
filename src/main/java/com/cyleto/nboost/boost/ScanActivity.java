/*
 * Runs a memory-boost screen: onCreate builds the views and tints the bars, then starts a process
 * scan through a process manager that reports back through the listener methods below. animateIn
 * shows the memory percent and loads the scan results; a handler message then fills the horizontal
 * app list and steps a water-wave view toward a target level in 100 ms ticks. The delete button
 * cleans the selected apps once accessibility is enabled. Otherwise it sends the user to
 * accessibility settings with an overlay hint, and onResume opens the result screen on return.
 * Tapping an app opens a dialog that moves it into or out of both the manager's ignore list and
 * the whitelist store.
 */
package com.cyleto.nboost.boost;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nboost.autorun.AutoRunActivity;
import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.activity.HomeRecommandActivity;
import com.cyleto.nboost.boost.activity.SettingActivity;
import com.cyleto.nboost.boost.adapter.AppCacheAdapter;
import com.cyleto.nboost.boost.callback.DrawableRegistry;
import com.cyleto.nboost.boost.callback.StatusListener;
import com.cyleto.nboost.boost.common.BoostTask;
import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.panel.ItemModel;
import com.cyleto.nboost.boost.panel.ShadowCircleView;
import com.cyleto.nboost.boost.panel.ShadowDataModel;
import com.cyleto.nboost.boost.process.ProcessInfo;
import com.cyleto.nboost.boost.process.ProcessInfo.ProcessType;
import com.cyleto.nboost.boost.process.ProcessManager;
import com.cyleto.nboost.boost.receiver.BoostReceiver;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.util.TitleTypeface;
import com.cyleto.nboost.boost.util.ToastUtils;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.util.ViewUtils;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.cyleto.nboost.boost.widget.BasePopup;
import com.cyleto.nboost.boost.widget.BottomDialog;
import com.cyleto.nboost.boost.widget.CommonLoadingView;
import com.cyleto.nboost.boost.widget.CustomDialog;
import com.cyleto.nboost.boost.widget.StyleButton;
import com.cyleto.nboost.boost.widget.WaterWaveView;
import com.cyleto.nboost.cpucooler.CpucoolingActivity;
import com.cyleto.nboost.helper.AccessibilityHelper;
import com.cyleto.nboost.helper.StatisticsHelper;
import com.cyleto.nboost.junk.StorageUtil;
import com.cyleto.nboost.junk.SystemTrashActivity;
import com.cyleto.nboost.whitelist.WhiteListActivity;
import com.stranger.twoboost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the process manager's listener, the receiver's status listener and the icon source for
 * the list adapter, so most of its public methods are callbacks driven by those objects.
 */
public class ScanActivity extends BaseFragmentActivity implements DrawableRegistry.DrawableSource, StatusListener, ProcessManager.ProcessListener {

    /**
     * Message codes for uiHandler: attach the list, snap the wave to its target, and step the wave
     * one increment.
     */
    private static final int PROCESS_SHOW_LIST_ATTACH = 3;
    private static final int POINTER_STATE = 4;
    private static final int PERCENTVIEW_STATE = 5;
    private BoostReceiver receiver = null;
    private RelativeLayout listLayout;
    private ImageView circleImage;
    private Button addButton;
    private StyleButton deleteButton;
    private RecyclerView appList;
    /**
     * Ratio of the list layout's height to 2200 dp in pixels, set in showResults and added to the
     * wave target so the wave sits higher when the list is taller.
     */
    private float listScale;
    /**
     * Memory percent from getMemoryPercent(true), shown in the circle panel by animateIn.
     */
    private int scanPercent;
    private AppCacheAdapter adapter;
    private RelativeLayout bottomLayout;
    private WindowManager windowManager;
    private FrameLayout hintLayout;
    ImageView hintImage;
    private AnimationDrawable hintAnimation;
    private ProcessManager processManager;
    private TextView runningAppText;
    private View titleBar;
    private LinearLayoutManager layoutManager;
    private ImageView underImage;
    private WaterWaveView waterWave;
    private ShadowCircleView percentView;
    private LinearLayout finishLayout;
    private CommonLoadingView loadingView;
    private DrawableRegistry.DrawableSource callback;
    /**
     * Intrinsic size of the circle image measured before layout, handed to percentView as its
     * pending size.
     */
    private int circleWidth;
    private int circleHeight;
    /**
     * Selected memory read from the manager whenever the delete button shows a size, and passed to
     * the result screen as "freeRam_value".
     */
    private long freedRam;
    /**
     * Fraction the water wave climbs to: memory percent over 100 plus listScale.
     */
    private float targetPercent;
    /**
     * Takes the value of the first showPercent call made while it is still 0.
     */
    private int initialPercent;
    /**
     * When true, the next onFinished shows the total size text instead of the selected size, then
     * clears the flag.
     */
    private boolean needsRefresh;
    private int runningAppCount;
    private View topBar;
    /**
     * Adapter position of the last tapped app, set before its dialog opens.
     */
    private int selectedIndex;
    private ShadowDataModel memoryPanel;
    /**
     * Last percent passed to colorForPercent; the delete button's pressed and released colors are
     * chosen from it.
     */
    private int currentPercent;
    private StatusBarTint statusBarTint;
    /**
     * Color the bars were last animated to, used as the starting color of the next animation.
     */
    private int currentColor;
    private int blueColor;
    private int orangeOneColor;
    private int orangeTwoColor;
    /**
     * 扫描出的进程信息列表
     */
    private List<ProcessInfo> processes;
    private ArrayList<ProcessInfo> processList = new ArrayList<ProcessInfo>();
    /**
     * Package names of the checked processes, rebuilt by collectSelectedApps and passed to the
     * result screen as "close_apps".
     */
    private ArrayList<String> closedApps = new ArrayList<String>();
    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper and handleMessage runs on the UI thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROCESS_SHOW_LIST_ATTACH:// 进程扫描完成后，显示结果列表
                    // No scan results means there is nothing to list, so the finished view is
                    // shown with animation.
                    if (processes == null || processes.size() == 0) {
                        showFinishState(true);
                    } else {
                        // The list is set up only once; a later attach message finds the adapter
                        // already built and changes nothing.
                        if (adapter == null) {
                            adapter = new AppCacheAdapter(ScanActivity.this, callback, processes);
                            appList.setAdapter(adapter);
                            bottomLayout.setVisibility(View.VISIBLE);
                            adapter.setClickListener(new AppCacheAdapter.ItemClickListener() {

                                @Override
                                public void onItemClick(View view, int position) {
                                    selectedIndex = position;
                                    ProcessInfo p = processes.get(position);
                                    showProcessDialog(view, p);
                                }
                            });
                            // The count is captured here and not updated by later removals;
                            // ignoreProcess reads this captured value.
                            runningAppCount = processManager.getProcesses() == null ? 0 : processManager.getProcesses().size();
                            String appCount = "" + runningAppCount;
                            String content = getString(R.string.rabbishclear_running_app_str, appCount);
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            ForegroundColorSpan green = new ForegroundColorSpan(getResources().getColor(R.color.theme_blue));
                            // Colors the first two characters of the formatted text with the theme
                            // blue, whatever the string resource puts in those positions.
                            builder.setSpan(green, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            runningAppText.setText(builder);
                            // For example, a memory percent of 60 with listScale 0.1 gives a
                            // target of 0.7.
                            targetPercent = processManager.getMemoryPercent(false) / 100f + listScale;
                            // Starts the stepping loop in the PERCENTVIEW_STATE case after 100 ms.
                            sendEmptyMessageDelayed(PERCENTVIEW_STATE, 100);
                        }
                    }
                    break;
                case POINTER_STATE:
                    // Final step: the wave leaves its rising state and is set exactly to the
                    // target, so earlier steps that overshot are corrected.
                    waterWave.setIncreasingState(false);
                    waterWave.setPercentage(targetPercent);//animation
                    break;
                case PERCENTVIEW_STATE:
                    float waterPercent;
                    // The step is 0.1 while the gap is above 0.2 and 0.05 once it is 0.2 or less.
                    // From 0.3 toward 0.7: 0.4, 0.5, then 0.55, 0.6, 0.65, 0.7, after which
                    // POINTER_STATE pins the exact target.
                    if (targetPercent - waterWave.getPercentage() <= 0.2) {
                        waterPercent = waterWave.getPercentage() + 0.05f;
                    } else {
                        waterPercent = waterWave.getPercentage() + 0.1f;
                    }
                    waterWave.setPercentage(waterPercent);

                    // Keeps rescheduling itself every 100 ms until the wave reaches the target,
                    // then hands off once to POINTER_STATE.
                    if (waterPercent < targetPercent) {
                        sendEmptyMessageDelayed(PERCENTVIEW_STATE, 100);
                    } else {
                        sendEmptyMessage(POINTER_STATE);
                    }
                default:
                    break;
            }
        }
    };
    /**
     * Set when the user is sent to accessibility settings; onResume clears it and opens the result
     * screen once the service is found enabled.
     */
    private boolean accessibilityPending = false;

    /**
     * Also records the percent in currentPercent as a side effect. Bands: exactly 100 and anything
     * below 50 give blue, 50 to 79 gives the first orange, and 80 to 99 gives the second orange.
     * Values above 100 also take the >= 80 branch, so 85 and 120 both give the second orange.
     */
    private int colorForPercent(int percent) {
        currentPercent = percent;
        int color = blueColor;
        if (percent == 100) {
            color = blueColor;
        } else if (percent >= 80) {
            color = orangeTwoColor;
        } else if (percent >= 50 && percent < 80) {
            color = orangeOneColor;
        } else {
            color = blueColor;
        }
        return color;
    }

    /**
     * Fades the top bar, title bar, delete button and status bar tint together over 1800 ms. The
     * SDK check matches initStatusBar, the only place statusBarTint is created.
     */
    private void animateBackground(int fromColor, int toColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(1800);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                topBar.setBackgroundColor((int) animator.getAnimatedValue());
                titleBar.setBackgroundColor((int) animator.getAnimatedValue());
                deleteButton.setBackColor((int) animator.getAnimatedValue());
                if (Build.VERSION.SDK_INT >= 19) {
                    statusBarTint.setTintColor((int) animator.getAnimatedValue());
                }
            }
        });
        colorAnimation.start();
    }

    /**
     * 刷新列表，列表为空时显示完成状态
     */
    private void resetScan(boolean animate, boolean ignoreThreadState) {
        refreshAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            showFinishState(animate);
        }
    }

    private void setButtonText(int resId) {
        deleteButton.setText(resId);
    }

    /**
     * Replaces the list with the finished layout and sets the button to the OK label, which the
     * touch listener treats as a request to close. showPercent(100) also fades the bars back to
     * blue.
     */
    private void showFinishState(boolean animate) {
        if (animate) {
            bottomLayout.setVisibility(View.VISIBLE);
            deleteButton.setText(R.string.rabbishclear_dialog_ok);
            listLayout.setVisibility(View.INVISIBLE);
            underImage.setVisibility(View.GONE);
            showPercent(100);
            waterWave.setVisibility(View.INVISIBLE);
            // Dims the circle background to an alpha of 80 out of 255 while the finished layout is
            // shown.
            circleImage.getBackground().setAlpha(80);
            finishLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.best_status_container).setVisibility(View.VISIBLE);
            percentView.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the ignore state from the whitelist store rather than from the process manager; a null
     * process counts as not ignored.
     */
    private boolean isIgnored(ProcessInfo processInfo) {
        if (null != processInfo) {
            return WhiteListManager.getInstance().isWhite(processInfo.packageName);
        }

        return false;
    }

    /**
     * Records the first percent, starts the background color fade and rebuilds the circle panel
     * model. Any exception from either step is caught and dropped, so callers carry on.
     */
    private void showPercent(int percent) {
        int realPercent = percent;
        try {
            if (initialPercent == 0) {
                initialPercent = percent;
            }
            updateProgress(percent);
            percentView.setDataModel(createPanel(realPercent));
        } catch (Exception e) {
        }
    }

    /**
     * The manager's ignore list is updated before the persistent whitelist, and the button and
     * list are then refreshed. The finished view appears only if runningAppCount, the count
     * captured when the list was built, is 0.
     */
    private void ignoreProcess(ProcessInfo processInfo) {
        if (null != processInfo) {
            processManager.ignore(processInfo);
            WhiteListManager.getInstance().addToWhiteList(processInfo.packageName);
            onFinished(false);
            if (runningAppCount == 0) {
                showFinishState(true);
            }

        }
    }

    /**
     * The worker thread only checks percentView and posts back to uiHandler, so the color change
     * itself runs on the UI thread. For example, 65 percent fades from the current color to the
     * first orange.
     */
    private void updateProgress(final int percent) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (percentView != null) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            int from = currentColor;
                            currentColor = colorForPercent(percent);
                            animateBackground(from, currentColor);
                        }
                    });


                }

            }
        });

        thread.start();
    }

    /**
     * This mirrors ignoreProcess: both ignore stores are updated before the list and the button
     * refresh.
     */
    private void unignoreProcess(ProcessInfo processInfo) {
        if (null != processInfo) {
            processManager.unignore(processInfo);
            WhiteListManager.getInstance().removeFromWhiteList(processInfo.packageName);
            onFinished(false);
        }
    }

    /**
     * An empty size text turns the button into the OK button. Otherwise the displayed size comes
     * from the argument, while freedRam and the stored free value come from the manager's selected
     * memory.
     */
    private void setDeleteText(String size) {
        if (TextUtils.isEmpty(size)) {
            deleteButton.setText(R.string.rabbishclear_dialog_ok);
        } else {
            freedRam = processManager.getSelectedMemory();
            deleteButton.setText(getString(R.string.rabbishclear_one_key_delete_str, size));
            AppSettings.setFreeValue(freedRam);
        }
    }

    /**
     * Builds a 0 to 100 gauge with five equal 20-point bands and empty labels, ending at the given
     * percent. The memoryPanel field is replaced on each call.
     */
    private ShadowDataModel createPanel(int percent) {
        memoryPanel = new ShadowDataModel();
        memoryPanel.setEndValue(percent);
        memoryPanel.setUnit("");
        memoryPanel.setStartValue(0);
        memoryPanel.setMaxValue(100);
        memoryPanel.setTitle("");
        memoryPanel.setSubtitle("");
        memoryPanel.setLabel("");
        ArrayList<ItemModel> appUnits = new ArrayList<ItemModel>();
        ItemModel section = new ItemModel();
        section.setLabel("");
        section.setStartValue(0);
        section.setEndValue(20);
        appUnits.add(section);

        section = new ItemModel();
        section.setLabel("");
        section.setStartValue(20);
        section.setEndValue(40);
        appUnits.add(section);

        section = new ItemModel();
        section.setLabel("");
        section.setStartValue(40);
        section.setEndValue(60);
        appUnits.add(section);

        section = new ItemModel();
        section.setLabel("");
        section.setStartValue(60);
        section.setEndValue(80);
        appUnits.add(section);

        section = new ItemModel();
        section.setLabel("");
        section.setStartValue(80);
        section.setEndValue(100);
        appUnits.add(section);
        memoryPanel.setItems(appUnits);
        return memoryPanel;
    }

    /**
     * The returned text is the process's description, if any, then the RAM label followed by the
     * process's memory text.
     */
    private String describeProcess(ProcessInfo processInfo) {
        ProcessType type = processInfo.getType();
        StringBuilder builder = new StringBuilder();
        String description = processManager.getDescription(processInfo.packageName);

        // With no manager description, only the four listed process types get an explanatory line;
        // any other type gets the RAM line alone.
        if (description == null) {
            if (ProcessType.INPUTMETHOD == type) {
                builder.append(getString(R.string.process_clean_input) + "\n \n");
            } else if (ProcessType.LAUNCHER == type) {
                builder.append(getString(R.string.process_clean_launcher) + "\n \n");
            } else if (ProcessType.IMPORTANTSERVICE == type) {
                builder.append(getString(R.string.process_clean_important_service) + "\n \n");
            } else if (ProcessType.APPWIDGET == type) {
                builder.append(getString(R.string.process_clean_widget) + "\n \n");
            }
        } else {
            builder.append(description + "\n\n");
        }

        String memory = processInfo.getMemoryText();
        return builder.append(getString(
                R.string.process_ram) + memory).toString();


    }

    /**
     * Runs on every resume even when no overlay was added; the resulting exception from null
     * fields or removing an unattached view is caught and ignored.
     */
    private void dismissHint() {
        try {
            hintAnimation.stop();
            windowManager.removeView(hintLayout);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the CPU temperature hint when the last cooling was more than 60 s ago. For example, 90
     * s ago shows it and 30 s ago hides it.
     */
    private void updateCpuTempVisibility() {
        long time = System.currentTimeMillis() - AppSettings.getLastCoolerTime();
        if (time > 60 * 1000) {
            findViewById(R.id.iv_cpu_temp_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_cpu_temp_info).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * currentColor is still its default 0 here because initColors runs later in initScan; the
     * animateBackground call there then tints the status bar blue.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarTint = new StatusBarTint(this);
            statusBarTint.setTintEnabled(true);
            statusBarTint.setTintColor(currentColor);
        }
    }

    /**
     * Colors must be loaded before animateBackground reads them; the blue-to-blue animation paints
     * the bars their starting color. The activity is passed to the manager as both its context and
     * its listener.
     */
    private void initScan() {
        initColors();
        animateBackground(currentColor, currentColor);
        MainApplication.getInstance().activityStarted = true;
        FragmentManager fm = getSupportFragmentManager();
        processManager = new ProcessManager(fm, this, this);
        View view = findViewById(R.id.title_setting);
        view.setVisibility(View.VISIBLE);
        // The activity itself is the click listener for these views; onClickEvent below checks
        // their ids.
        view.setOnClickListener(this);
        findViewById(R.id.btn_junk_clean).setOnClickListener(this);
        findViewById(R.id.btn_cpu_cooler).setOnClickListener(this);

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_gift).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanActivity.this, HomeRecommandActivity.class));
            }
        });
        findViewById(R.id.title_ad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanActivity.this, HomeRecommandActivity.class));
            }
        });
        // A missing extra gives 0, which is far in the past, so only a real recent finish time
        // counts. For example, a finish or back-press 30 s ago skips the scan and shows the
        // finished view.
        long finishTime = getIntent().getLongExtra("finishtime", 0);
        long lastBoostTime = AppSettings.getBackPressedTime(context);
        try {
            if (System.currentTimeMillis() - finishTime < 60 * 1000 || System.currentTimeMillis() - lastBoostTime < 60 * 1000) {
                loadingView.setVisibility(View.GONE);
                showFinishState(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when neither time is within the last 60 s.
        processManager.startScan();
    }

    /**
     * The bottom bar stays invisible until the list is attached or the finished view is shown.
     */
    private void initBottomBar() {
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        deleteButton = (StyleButton) findViewById(R.id.delete);
        int radius = DensityUtil.dpToPx(this, 3f);
        deleteButton.setRadius(radius);
        bottomLayout.setVisibility(View.INVISIBLE);
        deleteButton.setTypeface(TitleTypeface.getInstance().getTypeface());
        initDeleteButton();
    }

    /**
     * Must run before initCircleViews, which measures circleImage found here. The list scrolls
     * horizontally.
     */
    private void initListViews() {
        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
        circleImage = (ImageView) findViewById(R.id.iv_circle);
        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setText(R.string.rabbishclear_finish_add);
        addButton.setOnClickListener(this);
        runningAppText = (TextView) findViewById(R.id.tv_running_app);
        appList = (RecyclerView) findViewById(R.id.rv_apps_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        appList.setLayoutManager(layoutManager);
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish);
        loadingView = (CommonLoadingView) findViewById(R.id.loading);
    }

    /**
     * UNSPECIFIED specs with size 0 let the image report its natural size before any layout pass
     * has happened.
     */
    private void initCircleViews() {
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);

        circleImage.measure(w, h);
        circleWidth = circleImage.getMeasuredWidth();
        circleHeight = circleImage.getMeasuredHeight();
        percentView = (ShadowCircleView) findViewById(R.id.percent_view);
        percentView.setPendingSize(circleWidth, circleHeight);
        underImage = (ImageView) findViewById(R.id.iv_under);
        waterWave = (WaterWaveView) findViewById(R.id.waterwave);
        waterWave.setActivity(this);
        waterWave.setLowFlag(DensityUtil.isLowResolution(this));
        // The wave starts full at 100 until the list handler moves it toward the target.
        waterWave.setPercentage(100f);
        titleBar = findViewById(R.id.titlebar);
        topBar = findViewById(R.id.fragment_memeory_top);
    }

    private void initColors() {
        blueColor = getResources().getColor(R.color.theme_blue);
        orangeOneColor = getResources().getColor(R.color.theme_orange_one);
        orangeTwoColor = getResources().getColor(R.color.theme_orange_two);
        // Blue is the starting color, matching the band for an unknown or low percent.
        currentColor = blueColor;
    }

    /**
     * Returning true consumes every touch, so no click listener fires. Press colors and actions
     * are handled here instead, and the action runs on ACTION_UP.
     */
    private void initDeleteButton() {
        deleteButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Pressed shade follows currentPercent's band: 50 to 79 and 80 to 99 get their
                    // orange pressed colors, and anything else, including 100, gets pressed blue.
                    if (currentPercent >= 50 && currentPercent < 80) {
                        deleteButton.setBackColor(getResources().getColor(R.color.theme_orange_pressed_one));
                    } else if (currentPercent >= 80 && currentPercent < 100) {
                        deleteButton.setBackColor(getResources().getColor(R.color.theme_orange_pressed_two));
                    } else {
                        deleteButton.setBackColor(getResources().getColor(R.color.btn_pressed_blue));
                    }
                } else if (MotionEvent.ACTION_UP == action) {
                    deleteButton.setBackColor(colorForPercent(currentPercent));
                    if (view.getId() == R.id.delete) {
                        // The button's text decides the action: the OK label closes the screen,
                        // while any size label cleans the selected apps.
                        if (TextUtils.equals(deleteButton.getText(), getString(R.string.rabbishclear_dialog_ok))) {
                            onOkClicked();
                        } else {
                            collectSelectedApps();
                            onDeleteClicked();
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Clearing first means repeated calls, such as from the touch listener and again from
     * onDeleteClicked, produce the same list. The list is saved even when empty, as when the
     * manager has no processes.
     */
    private void collectSelectedApps() {
        closedApps.clear();
        if (processManager.getProcesses() == null) {
        } else {
            int size = processManager.getProcesses().size();
            for (int i = 0; i < size; i++) {
                ProcessInfo processInfo = processManager.getProcesses().get(i);
                if (processInfo.checked) {
                    String pkg = processInfo.packageName;
                    closedApps.add(pkg);
                }
            }
        }

        //save selected apps
        AppSettings.setRealKillApps(closedApps);
    }


    /**
     * Slides up in 500 ms, leaves in 200 ms and closes on an outside tap; its button opens
     * settings and dismisses the dialog.
     */
    private void showAccessibilityDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom, null);
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setView(dialogView)
                .setShowDuration(500)
                .setDismissDuration(200)
                .setCancelOnTouchOutside(true)
                .show();
        dialogView.findViewById(R.id.btn_opennow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
                dialog.dismiss();
            }
        });
    }

    /**
     * Marks the pending state after starting settings, so the next onResume can detect a return
     * with the service enabled.
     */
    private void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
        showHintOverlay();
        accessibilityPending = true;
    }

    /**
     * Adds a full-width, 150 dp tall window at the bottom of the screen through the application's
     * window manager, so it can show over the settings screen. It is removed by a tap or on the
     * next resume.
     */
    private void showHintOverlay() {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        if (Build.VERSION.SDK_INT >= 19) {
            p.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | 8 | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            p.flags = 8;

        }
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_TOAST;
        p.width = DensityUtil.getScreenWidth(this);
        p.height = DensityUtil.dpToPx(this, 150f);
        p.gravity = Gravity.BOTTOM;
        p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        hintLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.dialog_open_accessibility, null);
        hintImage = (ImageView) hintLayout.findViewById(R.id.image_hint);
        // The hint image's drawable is used as a frame animation and started before the window is
        // added.
        hintAnimation = (AnimationDrawable) hintImage.getDrawable();
        hintAnimation.start();
        windowManager.addView(hintLayout, p);
        hintLayout.setOnClickListener(hintDismissListener);
    }

    /**
     * Tap handler for the overlay, doing the same removal as dismissHint; failures are ignored.
     */
    View.OnClickListener hintDismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hintAnimation.stop();
                windowManager.removeView(hintLayout);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Cleaning requires the accessibility service. Without it, only the prompt dialog is shown and
     * nothing is cleaned.
     */
    private void onDeleteClicked() {
        if (processManager != null) {
            if (!AccessibilityHelper.isEnabled(this)) {
                showAccessibilityDialog();
            } else {
                collectSelectedApps();
                processManager.cleanSelected();
            }
        }
    }

    private void onOkClicked() {
        finishScan();
    }

    /**
     * Posted to the UI thread because it changes views. The button gets the OK label when there
     * are no processes; otherwise it shows the selected size only when total memory is positive,
     * and keeps its current text if not.
     */
    private void loadProcesses() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                processes = processManager.getProcesses();
                if (processes != null) {
                    if (processes.size() <= 0) {
                        setButtonText(R.string.rabbishclear_dialog_ok);
                    } else {
                        long totalMemory = processManager.getTotalMemory();
                        if (totalMemory > 0) {
                            setDeleteText(processManager.getSelectedSizeText());

                        }
                    }
                } else {
                    setButtonText(R.string.rabbishclear_dialog_ok);
                }
                showResults();
            }
        });
    }

    /**
     * listScale is the list height divided by 2200 dp in pixels. For example, 440 px at density 1
     * gives 440 / 2200 = 0.2. The zero-delay message is queued, so the list is attached on a later
     * pass of the main loop.
     */
    private void showResults() {
        loadingView.hide();

        int screenHeight = DensityUtil.dpToPx(this, 2200f);
        listScale = (float) (listLayout.getHeight()) / screenHeight;
        uiHandler.sendEmptyMessageDelayed(PROCESS_SHOW_LIST_ATTACH, 0);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes this screen and opens the result screen with the freed memory and the closed package
     * names, using a fade transition.
     */
    private void openBoostResult() {
        finish();
        Intent intent = new Intent(this, BoostActivity.class);
        intent.putExtra("freeRam_value", freedRam);
        intent.putStringArrayListExtra("close_apps", closedApps);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Icons come from the process manager; both the list adapter, through callback, and the
     * process dialog use this.
     */
    @Override
    public Drawable loadDrawable(String pkg) {
        return processManager.getIcon(pkg);
    }

    /**
     * The whitelist database is closed before the scan is cancelled and the activity closes. Its
     * changes were already written through the provider.
     */
    @Override
    public void finishScan() {
        WhiteListManager.getInstance().closeIfOpen();
        processManager.cancel();
        finish();
    }

    /**
     * Holds the most recently shown process dialog so the positive button handler can dismiss it.
     */
    CustomDialog dialog = null;

    /**
     * Does nothing when the process or its package name is null; the title falls back to the
     * package name when there is no app name.
     */
    public void showProcessDialog(View view, final ProcessInfo processInfo) {
        if (null == processInfo || null == processInfo.packageName) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        String title = processInfo.appName == null ? processInfo.packageName : processInfo.appName;
        builder.setTitle(title);
        builder.setIcon(loadDrawable(processInfo.packageName));
        View contentView = LayoutInflater.from(this).inflate(R.layout.process_dialog_content, null);
        TextView content = (TextView) contentView.findViewById(R.id.process_dialog_ram);
        content.setText(describeProcess(processInfo));
        TextView ignoreTable = (TextView) contentView.findViewById(R.id.process_dialog_ignore_table);
        // The ignore state is read once when the dialog opens, so the positive button toggles
        // relative to that state.
        final boolean isIgnored = isIgnored(processInfo);
        ignoreTable.setText(isIgnored ? R.string.process_dialog_remove_ignore_table : R.string.process_dialog_add_ignore_table);
        builder.setContentView(contentView);
        builder.setPositiveButton(R.string.rabbishclear_dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (isIgnored) {
                    unignoreProcess(processInfo);
                    dialog.dismiss();
                    ToastUtils.show(getApplicationContext(), processInfo.appName + "  " + getString(R.string.process_dialog_remove_ignore_table),
                            Toast.LENGTH_SHORT);
                } else {
                    ignoreProcess(processInfo);
                    dialog.dismiss();
                    ToastUtils.show(getApplicationContext(), processInfo.appName + "  " + getString(R.string.process_dialog_add_ignore_table),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        builder.setNegativeButton(R.string.process_clean_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is built and shown only while the activity is not finishing; otherwise the
        // dialog field keeps its previous value.
        if (!this.isFinishing()) {
            dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public void onProcessRemoved(ProcessInfo processInfo) {
        if (adapter.getItemCount() == 0) {
            openBoostResult();
        }

    }

    @Override
    public void onFinished(final boolean animate) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (processManager.getProcesses() == null || processManager.getProcesses().size() == 0) {
                    setButtonText(R.string.rabbishclear_dialog_ok);
                } else {

                    setDeleteText(processManager.getSelectedSizeText());
                    if (needsRefresh) {
                        setDeleteText(processManager.getTotalSizeText());
                        needsRefresh = false;
                    }
                    if (animate) {
                        findViewById(R.id.loading_image).setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    public void animateIn() {
        loadProcesses();
        scanPercent = processManager.getMemoryPercent(true);
        showPercent(scanPercent);
    }

    @Override
    public void onSelected(String pkg) {
    }

    @Override
    public void animateOut() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openBoostResult();
            }
        }, 300);

    }

    @Override
    public void onDismissed(String pkg) {
        if (pkg == null) {
            return;
        }
        List<ProcessInfo> processes = processManager.getProcesses();
        if (processes == null || processes.size() == 0) {
            return;
        }
        for (ProcessInfo processInfo : processes) {
            if (processInfo.packageName != null && processInfo.packageName.equals(pkg)) {
                processManager.remove(processInfo, true);
                onFinished(false);
                resetScan(false, true);

                String messageFormat = StorageUtil.formatSize(processInfo.memory);
                String message = getResources().getString(R.string.opti_mem_manager_clean, messageFormat);
                ToastUtils.show(this, message, Toast.LENGTH_SHORT);
                break;
            }
        }
    }

    @Override
    public void onApkFound() {
        refreshAdapter();
    }

    @Override
    public void onAdapterUpdated() {
        if (adapter != null && adapter.getItemCount() > 0) {
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            processManager.reloadIgnoreList();
            onFinished(false);
        }
    }

    // 退出时间
    private long lastBackTime = 0;

    /**
     * A second back press within 2000 ms closes the whitelist database and leaves. The first press
     * only shows a toast.
     */
    @Override
    public void onBackPressed() {
        try {
            // For example, presses 1500 ms apart leave the screen, while presses 2500 ms apart
            // show the toast again and restart the window.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                lastBackTime = System.currentTimeMillis();
                ToastUtils.show(this, R.string.mainacticity_exitips, Toast.LENGTH_SHORT);
            } else {
                // finishScan then cancels the manager and closes the whitelist database after the
                // default back handling.
                super.onBackPressed();
                finishScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.title_setting) {
            SettingPopup p = new SettingPopup(v, getApplicationContext());
            int anchor[] = new int[2];
            v.getLocationInWindow(anchor);
            int offsety = DensityUtil.dpToPx(this, 45.0f);
            int offsetx = DensityUtil.dpToPx(this, 100.0f);
            p.showAtLocation(Gravity.TOP, anchor[0] - offsetx, anchor[1] + offsety);
        }
        if (v.getId() == R.id.btn_cpu_cooler) {
            // Selections are saved to settings before the cooler screen opens.
            collectSelectedApps();
            startActivity(new Intent(ScanActivity.this, CpucoolingActivity.class));
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        if (v.getId() == R.id.btn_junk_clean) {
            startActivity(new Intent(ScanActivity.this, SystemTrashActivity.class));
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
        if (v.getId() == R.id.btn_add) {
            startActivityForResult(new Intent(this, WhiteListActivity.class), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.enableWindowHardwareAccel(this);

        setContentView(R.layout.boost_activity);
        getWindow().setBackgroundDrawable(null);
        initStatusBar();
        receiver = BoostReceiver.getInstance(getApplicationContext());
        receiver.setListener((StatusListener) this);
        initBottomBar();
        initListViews();
        initCircleViews();
        initScan();
        new BoostTask(this).start();
        callback = this;
        needsRefresh = false;
        StatisticsHelper.record(this);
        AccessibilityHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
        }
        if (percentView != null) {
            percentView.releaseBitmaps();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccessibilityHelper.isEnabled(this) && accessibilityPending) {
            accessibilityPending = false;
            openBoostResult();
        }
        updateCpuTempVisibility();
        dismissHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Menu popup anchored to the settings view. Each LinearLayout child of its root becomes a menu
     * item handled by onClick.
     */
    public class SettingPopup extends BasePopup implements OnClickListener {

        public SettingPopup(View anchor, Context context) {
            super(anchor);
        }

        private void dismissPopup() {
            dismiss();
        }

        @Override
        protected void onCreate() {
            LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_setting_popup, null);
            // Only direct children of the inflated root are checked, so nested layouts get no
            // listener.
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                if (child instanceof LinearLayout) {
                    LinearLayout item = (LinearLayout) child;
                    item.setOnClickListener(this);
                }
            }
            setContentView(rootView);
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting:
                    Intent intent = new Intent(ScanActivity.this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.auto_run:
                    ActivityHelper.startClassSafely(ScanActivity.this, AutoRunActivity.class);
                    break;
                case R.id.whitelist:
                    Intent iwhitelist = new Intent(ScanActivity.this, WhiteListActivity.class);
                    // Started from the outer activity, so its result reaches onActivityResult and
                    // reloads the ignore list.
                    startActivityForResult(iwhitelist, 0);
                    break;
                default:
                    break;
            }
            // The popup closes after any click, including ids with no action.
            dismissPopup();
        }
    }

}
