/*
 * Builds the settings screen, reading stored preferences into the selected state of image switches
 * when it is created and writing changes back when they are tapped. The auto-clean and prompt
 * flags live in the "clean" SharedPreferences file, the RAM switch in AppSettings, and the RAM
 * threshold in RamThresholdStore. The threshold is shown as one of three labels, and the inner
 * dialog maps a chosen label back to 90, 85 or 80. The quit button stops the service and ends the
 * app's own process.
 */
package com.cyleto.nboost.boost.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.nboost.base.BaseActivity;
import com.cyleto.nboost.boost.common.BoostTask;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.RamThresholdStore;
import com.cyleto.nboost.boost.util.ServicePidFinder;
import com.cyleto.nboost.boost.util.TitleTypeface;
import com.cyleto.nboost.boost.util.WhiteListManager;
import com.stranger.twoboost.R;

/**
 * 设置界面入口
 */
public class SettingActivity extends BaseActivity {

    /**
     * These ImageViews act as switches, with the selected state showing on or off.
     */
    private ImageView rootSwitch;
    private ImageView autoCleanSwitch;
    private ImageView autoPromptSwitch;
    private ImageView ramSwitch;
    /**
     * Shows the current threshold label; RamPercentDialog both reads and rewrites this text, so it
     * carries the selection between screen and dialog.
     */
    private TextView ramPercentDesc;
    private TextView ramPercentTitle;
    /**
     * Row that opens the threshold dialog; clickable only while the RAM switch is on.
     */
    private RelativeLayout ramPercentLayout;
    private TextView autoPromptDesc;
    /**
     * Created during activity construction, so it runs on the main thread's looper; a nonzero
     * msg.what shows the root switch as on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result = msg.what;
            rootSwitch.setSelected(result != 0);
            if (result == 0) {
            }
        }
    };
    /**
     * Built in setupViews and started by the one-key cleaner row.
     */
    private BoostTask cleaner;

    private void setupStatusBar() {
        // Status bar tinting is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTint tint = new StatusBarTint(this);
            tint.setTintEnabled(true);
            tint.setTintColor(getResources().getColor(R.color.cboost_clean_result_color));
        }
    }

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout.
     */
    private void setupViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.pop_setting);

        ImageView mSettingBtn = (ImageView) findViewById(R.id.title_back);
        mSettingBtn.setOnClickListener(this);
        findViewById(R.id.btn_quit).setOnClickListener(this);
        autoCleanSwitch = (ImageView) findViewById(R.id.setting_auto_clean_switch);
        autoPromptSwitch = (ImageView) findViewById(R.id.setting_auto_prompt_switch);
        autoPromptDesc = (TextView) findViewById(R.id.setting_auto_prompt_desc);

        // When disabled, both auto-clean rows are hidden and refreshAutoCleanState is never called
        // from here.
        if (MainApplication.enabled) {
            autoCleanSwitch.setOnClickListener(this);
            autoPromptSwitch.setOnClickListener(this);
            // Runs after all three auto-clean views are found, since it uses each of them.
            refreshAutoCleanState();
        } else {
            findViewById(R.id.setting_auto_clean).setVisibility(View.GONE);
            findViewById(R.id.setting_auto_prompt).setVisibility(View.GONE);
        }

        rootSwitch = (ImageView) findViewById(R.id.setting_root_switch);
        rootSwitch.setOnClickListener(this);
        ramSwitch = (ImageView) findViewById(R.id.setting_ram_switch);
        ramPercentDesc = (TextView) findViewById(R.id.setting_ram_percent_desc);
        ramPercentTitle = (TextView) findViewById(R.id.setting_ram_percent_title);

        // Maps the stored threshold to its label: 90 to one, 85 to two, 80 to three; any other
        // value leaves the layout's own text.
        if (RamThresholdStore.getThreshold(SettingActivity.this) == 90) {
            ramPercentDesc.setText(getString(R.string.setting_ram_percent_one));
        } else if (RamThresholdStore.getThreshold(SettingActivity.this) == 85) {
            ramPercentDesc.setText(getString(R.string.setting_ram_percent_two));
        } else if (RamThresholdStore.getThreshold(SettingActivity.this) == 80) {
            ramPercentDesc.setText(getString(R.string.setting_ram_percent_three));
        }

        ramSwitch.setOnClickListener(this);

        findViewById(R.id.setting_one_key_cleaner).setOnClickListener(this);

        ramPercentLayout = (RelativeLayout) findViewById(R.id.setting_ram_percent);
        ramPercentLayout.setOnClickListener(this);

        cleaner = new BoostTask(this);

        // The RAM switch also decides whether the threshold row responds to taps and whether its
        // title is black or gray.
        boolean isOpen = AppSettings.isRamSwitch(this);
        ramSwitch.setSelected(isOpen);
        ramPercentLayout.setClickable(isOpen);
        if (isOpen) {
            ramPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_black));
        } else {
            ramPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_gray));
        }
    }

    /**
     * Rereads on_off (default false) and prompt (default true). When auto clean is off, the prompt
     * switch is deselected, its description grayed and its listener removed so it cannot be
     * toggled; when on, the listener is restored.
     */
    private void refreshAutoCleanState() {
        // Multi-process mode makes reads reload values written by another process.
        SharedPreferences s = getSharedPreferences("clean", MODE_PRIVATE | MODE_MULTI_PROCESS);
        boolean isAutoClean = s.getBoolean("on_off", false);
        autoCleanSwitch.setSelected(isAutoClean);
        if (isAutoClean) {
            autoPromptDesc.setTextColor(0xff565656);
            autoPromptSwitch.setVisibility(View.VISIBLE);
            autoPromptSwitch.setSelected(s.getBoolean("prompt", true));
            autoPromptSwitch.setOnClickListener(this);
        } else {
            autoPromptDesc.setTextColor(Color.LTGRAY);
            autoPromptSwitch.setSelected(false);
            autoPromptSwitch.setOnClickListener(null);
        }
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.setting_root_switch:
                // Only flips the displayed state; nothing is persisted here.
                boolean isChecked = rootSwitch.isSelected();
		        rootSwitch.setSelected(!isChecked);
                break;
            case R.id.setting_auto_clean_switch:
                toggleAutoClean();
                break;
            case R.id.setting_auto_prompt_switch:
                togglePrompt();
                break;
            case R.id.setting_one_key_cleaner:
                cleaner.start();
                break;
            case R.id.setting_ram_switch:
                // Example: switch on, tap; ramSwitchChecked is true, so false is stored, the row
                // stops responding and its title turns gray.
                boolean ramSwitchChecked = ramSwitch.isSelected();
                ramSwitch.setSelected(!ramSwitchChecked);
                AppSettings.setRamSwitch(this, !ramSwitchChecked);
                ramPercentLayout.setClickable(!ramSwitchChecked);
                if (!ramSwitchChecked) {
                    ramPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_black));
                } else {
                    ramPercentTitle.setTextColor(getResources().getColor(R.color.setting_item_gray));
                }
                break;
            case R.id.setting_ram_percent:
                // Each tap builds a new dialog, which reselects the current label in its onCreate.
                RamPercentDialog dialog = new RamPercentDialog(this, R.style.RamOccupyDialog);
                dialog.show();
                break;
            case R.id.btn_quit:
                // Shutdown order: drop the binding, send the stop action to MainService through
                // startService, close the white list, pause, then kill the process.
                Intent mainService = new Intent(SettingActivity.this, MainService.class);

                ActivityManager manager = (ActivityManager) getSystemService(Context
                        .ACTIVITY_SERVICE);

                MainApplication.unbindMainService();

                mainService.setAction("main_service_stoped");

                startService(mainService);

                WhiteListManager.getInstance().closeIfOpen();

                try {
                    // Blocks the calling thread for 500 ms before the process is ended.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ServicePidFinder.findServicePid();

                // Kills this app's own process; System.exit follows as a second way of ending it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                break;
            default:
                break;
        }
    }

    /**
     * commit writes synchronously, so the refresh rereads the new value. The switch is reselected
     * afterwards because refresh deselects it whenever auto clean is off.
     */
    private void togglePrompt() {
        boolean newState = !autoPromptSwitch.isSelected();
        SharedPreferences s = getSharedPreferences("clean", MODE_PRIVATE | MODE_MULTI_PROCESS);
        SharedPreferences.Editor e = s.edit();
        e.putBoolean("prompt", newState);
        e.commit();
        refreshAutoCleanState();
        autoPromptSwitch.setSelected(newState);
    }

    /**
     * Turning auto clean off also deselects and disables the prompt switch through the refresh.
     */
    private void toggleAutoClean() {
        boolean newState = !autoCleanSwitch.isSelected();
        SharedPreferences s = getSharedPreferences("clean", MODE_PRIVATE | MODE_MULTI_PROCESS);
        SharedPreferences.Editor e = s.edit();
        e.putBoolean("on_off", newState);
        e.commit();
        refreshAutoCleanState();
    }

    /**
     * The window background is cleared, so only the layout draws behind the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_root_activity);
        getWindow().setBackgroundDrawable(null);
        setupStatusBar();
        setupViews();
    }

    /**
     * Inner class, so it reads and writes the outer activity's ramPercentDesc and resolves strings
     * through the activity.
     */
    public class RamPercentDialog extends Dialog implements RadioGroup
            .OnCheckedChangeListener {
        private Context context;
        private RadioGroup radioGroup;
        private RadioButton radioButton0;
        private RadioButton radioButton1;
        private RadioButton radioButton2;
        private String selectedText;

        public RamPercentDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_ram_percent_select);
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(this);

            radioButton0 = (RadioButton) findViewById(R.id.radio0);
            radioButton1 = (RadioButton) findViewById(R.id.radio1);
            radioButton2 = (RadioButton) findViewById(R.id.radio2);
            radioButton0.setTypeface(TitleTypeface.getInstance().getTypeface());
            radioButton1.setTypeface(TitleTypeface.getInstance().getTypeface());
            radioButton2.setTypeface(TitleTypeface.getInstance().getTypeface());

            // Preselects the button whose label matches the text currently shown; if none match,
            // nothing is checked.
            if (ramPercentDesc.getText().toString().equals(getString(R.string
                    .setting_ram_percent_one))) {
                radioButton0.setChecked(true);
            } else if (ramPercentDesc.getText().toString().equals(getString(R.string
                    .setting_ram_percent_two))) {
                radioButton1.setChecked(true);
            } else if (ramPercentDesc.getText().toString().equals(getString(R.string
                    .setting_ram_percent_three))) {
                radioButton2.setChecked(true);
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button's label text, not its id, to a threshold; for example, the
            // setting_ram_percent_two label stores 85.
            selectedText = ((RadioButton) findViewById(group.getCheckedRadioButtonId()))
                    .getText().toString();

            if (selectedText.equals(getString(R.string.setting_ram_percent_one))) {
                RamThresholdStore.setThreshold(context, 90);
            } else if (selectedText.equals(getString(R.string.setting_ram_percent_two))) {
                RamThresholdStore.setThreshold(context, 85);
            } else if (selectedText.equals(getString(R.string.setting_ram_percent_three))) {
                RamThresholdStore.setThreshold(context, 80);
            }

            // The label is copied even if it matched none of the three strings, in which case no
            // threshold is stored.
            ramPercentDesc.setText(selectedText);
            this.dismiss();
        }
    }
}
