package com.cyleto.nboost.boost.service;

import android.accessibilityservice.AccessibilityService;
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

import com.cyleto.nboost.DebugLog;
import com.stranger.twoboost.R;

import java.util.List;

public class BoostAccessibilityService3 extends AccessibilityService {

    private static final String logTag = BoostAccessibilityService3.class.getSimpleName();
    private boolean forceStop;
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            performGlobalAction(GLOBAL_ACTION_BACK);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }, 500);
        }
    };
    private BroadcastReceiver forceStopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            forceStop = intent.getBooleanExtra("FORCE_STOP", false);
            if (forceStop) {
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

            List<AccessibilityNodeInfo> nodeList;
            boolean flag = false;

            switch (msg.what) {

                case 1:
                    nodeList = findForceStopNodes(getRootInActiveWindow());

                    if (nodeList != null && !nodeList.isEmpty()) {
                        for (int i = 0; i < nodeList.size(); i++) {
                            AccessibilityNodeInfo acc = nodeList.get(i);
                            DebugLog.log(acc.getClassName());
                            if (acc.getClassName().equals("android.widget.Button"))
                            {
                                if (acc.isEnabled())
                                {
                                    // 点击强制结束
                                    DebugLog.log("find and click force stop");
                                    acc.performAction(AccessibilityNodeInfo.ACTION_CLICK);

                                    handler.sendEmptyMessageDelayed(5, 500); // 强制结束后确认弹窗

                                    flag = true;
                                }
                                acc.recycle();
                            }
                        }
                    }
                    if (flag == false) {
                        handler.sendEmptyMessageDelayed(3, 500); // 无此按钮，结束本次
                    }
                    break;

                case 2:
                    DebugLog.log("go back to boost activity");
                    if (getRootInActiveWindow() != null) {
                        if (getRootInActiveWindow().getPackageName().toString().equals("com.android.settings")) {
                            performGlobalAction(GLOBAL_ACTION_BACK);
                            handler.sendEmptyMessageDelayed(2, 100);
                        } else {
                            handler.sendEmptyMessageDelayed(4, 1000);
                        }
                    }
                    break;

                case 3:
                    DebugLog.log("next app");
                    if (forceStop) {
                        forceStop = false;
                        sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", false));
                    }
                    break;

                case 4:
                    // finish boost
                    DebugLog.log("finish my job");
                    if (getRootInActiveWindow() == null) {
                        break;
                    }
                    if (getRootInActiveWindow().getPackageName() == null) {
                        break;
                    }
                    String packageName = getRootInActiveWindow().getPackageName().toString();
                    if (getPackageName().equals(packageName)) {
                        sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
                    } else {
                        handler.sendEmptyMessageDelayed(4, 100);
                    }
                    break;

                case 5: // 点击确认弹窗的OK按钮
                    nodeList = findOkNodes(getRootInActiveWindow());
                    if (nodeList != null && !nodeList.isEmpty()) {
                        for (int i = 0; i < nodeList.size(); i++) {
                            AccessibilityNodeInfo acc = nodeList.get(i);
                            DebugLog.log("find and click ok");
                            if (acc.getClassName().equals("android.widget.Button"))
                            {
                                acc.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                handler.sendEmptyMessageDelayed(3, 500); // 本次完成
                                flag = true;
                            }
                            acc.recycle();
                        }
                    }
                    if (flag == false) {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<AccessibilityNodeInfo> findForceStopNodes(AccessibilityNodeInfo nodeInfo) {

        List<AccessibilityNodeInfo> nodeList = null;
        if (nodeInfo == null) {
            return nodeList;
        }

        nodeList = nodeInfo.findAccessibilityNodeInfosByText(getString(R.string.FORCE_STOP_FORCE_STOP1));
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByText(getString(R.string.FORCE_STOP_FORCE_STOP2));
        }
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");
        }
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button");
        }
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByViewId("miui:id/v5_icon_menu_bar_primary_item");
        }
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByViewId("com.zui.appsmanager:id/force_stop");
        }

        return nodeList;
    }

    private boolean containsText(String text) {
        boolean containsText = false;
        try {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null) {
                List<AccessibilityNodeInfo> nodeList = root.findAccessibilityNodeInfosByText(text);
                if (!(nodeList == null || nodeList.isEmpty())) {
                    if (nodeList.size() > 0) {
                        containsText = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return containsText;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<AccessibilityNodeInfo> findOkNodes(AccessibilityNodeInfo nodeInfo) {

        List<AccessibilityNodeInfo> nodeList = null;
        if (nodeInfo == null) {
            return nodeList;
        }

        nodeList = nodeInfo.findAccessibilityNodeInfosByText(getString(R.string.OK));
        if (nodeList.size() == 0) {
            nodeList = nodeInfo.findAccessibilityNodeInfosByText(getString(R.string.ok));
        }
        return nodeList;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (forceStop) {
            if (event.getSource() == null || event.getPackageName() == null) {
                return;
            }
            if (event.getPackageName().equals("com.android.settings")) {
                if (event.getSource() == null) {
                    return;
                }
            } else if (event.getPackageName().equals(getPackageName()) || event.getPackageName().equals("com.android.systemui")) {
                // ignore events from this app and the system UI
            } else {
                sendBroadcast(new Intent().setAction("BROADCAST_ACCESSIBILITY").putExtra("FINISH", true));
            }
        }

        if (containsText(getString(R.string.app_name)) && containsText(getString(R.string.ACCESSBILITY_KEYWORD1))
                && containsText(getString(R.string.ACCESSBILITY_KEYWORD2))) {
            sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            unregisterReceiver(forceStopReceiver);
            unregisterReceiver(backTapReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onInterrupt() {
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
