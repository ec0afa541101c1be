package com.cyleto.nboost.boost.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cyleto.accesslib.service.BaseAccessibilityService;
import com.cyleto.nboost.DebugLog;
import com.stranger.twoboost.R;

import java.util.List;

public class BoostAccessibilityService extends BaseAccessibilityService {
    private static final String TAG = BoostAccessibilityService3.class.getSimpleName();

    private boolean forceStopRequested;

    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // press back twice
            performGlobalAction(GLOBAL_ACTION_BACK);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }, 500);
            return;
        }
    };

    private BroadcastReceiver forceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            forceStopRequested = intent.getBooleanExtra("FORCE_STOP", false);

            if (forceStopRequested) {
                handler.sendEmptyMessageDelayed(1, 300);
            } else {
                handler.removeMessages(1);
                handler.removeMessages(3);
                handler.removeMessages(4);
                handler.removeMessages(2);
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(2, 300);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    List<AccessibilityNodeInfo> buttonList = findForceStopButtons(getRootInActiveWindow());
                    boolean isClicked = false;
                    if (buttonList != null && !buttonList.isEmpty()) {
                        for (int i = 0; i < buttonList.size(); i++) {
                            AccessibilityNodeInfo node = buttonList.get(i);
                            DebugLog.log(node.getClassName());
                            if (node.getClassName().equals("android.widget.Button")) {
                                if (node.isEnabled()) {
                                    DebugLog.log("find and click force stop");
                                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                    sendEmptyMessageDelayed(5, 500);
                                    isClicked = true;
                                }
                                node.recycle();
                            }
                        }
                    }
                    if (!isClicked)
                       sendEmptyMessageDelayed(3, 500);
                    break;
                }
                case 2: {
                    DebugLog.log("go back to boost activity");
                    if (getRootInActiveWindow() == null) return;

                    String packageName = getRootInActiveWindow().getPackageName().toString();
                    if (packageName.equals("com.android.settings")) {
                        performGlobalAction(GLOBAL_ACTION_BACK);
                        sendEmptyMessageDelayed(2, 100);
                    } else {
                        sendEmptyMessageDelayed(4, 1000);
                    }
                }
                break;
                case 3: {
                    DebugLog.log("next app");
                    if (forceStopRequested) {
                        forceStopRequested = false;
                        sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", false));
                    }
                }
                break;
                case 4: {
                    DebugLog.log("finish my job");

                    if (getRootInActiveWindow() == null) return;
                    if (getRootInActiveWindow().getPackageName() == null) return;

                    String packageName = getRootInActiveWindow().getPackageName().toString();
                    if (getPackageName().equals(packageName)) {
                        sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
                    } else {
                        sendEmptyMessageDelayed(4, 100);
                    }
                }
                break;
                case 5: {
                    List<AccessibilityNodeInfo> buttonList = findOkButtons(getRootInActiveWindow());
                    boolean isClicked = false;
                    if (buttonList != null && !buttonList.isEmpty()) {
                        for (int i = 0; i < buttonList.size(); i++) {
                            AccessibilityNodeInfo node = buttonList.get(i);
                            DebugLog.log("find and click ok");
                            if (node.getClassName().equals("android.widget.Button")) {
                                node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                sendEmptyMessageDelayed(3, 500);
                                isClicked = true;
                            }
                            node.recycle();
                        }
                    }
                    if (!isClicked)
                        sendEmptyMessageDelayed(3, 500);
                    break;
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<AccessibilityNodeInfo> findForceStopButtons(AccessibilityNodeInfo parentNode) {

        if (parentNode == null) return null;

        List<AccessibilityNodeInfo> list = parentNode.findAccessibilityNodeInfosByText(getString(R.string.FORCE_STOP_FORCE_STOP1));

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByText(getString(R.string.FORCE_STOP_FORCE_STOP2));
        }

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");
        }

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button");
        }

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByViewId("miui:id/v5_icon_menu_bar_primary_item");
        }

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByViewId("com.zui.appsmanager:id/force_stop");
        }

        return list;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<AccessibilityNodeInfo> findOkButtons(AccessibilityNodeInfo parentNode) {

        if (parentNode == null) return null;

        List<AccessibilityNodeInfo> list = parentNode.findAccessibilityNodeInfosByText(getString(R.string.OK));

        if (list.size() == 0) {
            list = parentNode.findAccessibilityNodeInfosByText(getString(R.string.ok));
        }
        return list;
    }

    private boolean containsText(String keyword) {
        try {
            AccessibilityNodeInfo nodeInfo = getRootInActiveWindow();
            if (nodeInfo != null) {
                List<AccessibilityNodeInfo> nodes = nodeInfo.findAccessibilityNodeInfosByText(keyword);
                if (nodes != null && !nodes.isEmpty()) {
                    return nodes.size() > 0;
                }
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        super.onAccessibilityEvent(event);

        if (forceStopRequested) {

            if (event.getSource() == null || event.getPackageName() == null) return;
            if (event.getPackageName().equals("com.android.settings")) {
                if (event.getSource() == null) return;
            } else if (!event.getPackageName().equals(getPackageName())
                    && !event.getPackageName().equals("com.android.systemui")) {

                sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
            }
        }

        if (containsText(getString(R.string.app_name)) && containsText(getString(R.string.ACCESSBILITY_KEYWORD1))
                && containsText(getString(R.string.ACCESSBILITY_KEYWORD2))) {
            sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
        }
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(forceStopReceiver);
            unregisterReceiver(backTapReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onInterrupt() {
        super.onInterrupt();
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendBroadcast(new Intent().setAction("BROADCAST_FORCE_STOP").putExtra("FORCE_STOP", false));
            stopService(new Intent(this, BoostOverlay.class));
        }

        return super.onKeyEvent(event);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        registerReceiver(forceStopReceiver, new IntentFilter("BROADCAST_FORCE_STOP"), "com.cyleto.nboost.permission.BOOST", null);
        registerReceiver(backTapReceiver, new IntentFilter("BROADCAST_BACK_TAP"), "com.cyleto.nboost.permission.BOOST", null);
    }
}
