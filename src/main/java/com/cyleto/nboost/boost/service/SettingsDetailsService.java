package com.cyleto.nboost.boost.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyleto.nboost.boost.util.TitleTypeface;
import com.stranger.twoboost.R;

import java.util.List;

public class SettingsDetailsService extends Service {
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    LinearLayout floatLayout;
    Button floatTextView;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    removeFloatWindow();
                    stopSelf();
                    break;
            }
        }
    };
    
    private Thread settingsWatcher = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                do {
                    Thread.sleep(100);
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<RunningTaskInfo> tasks = am.getRunningTasks(1);
                    if (tasks != null && !tasks.isEmpty()) {
                        ComponentName componentInfo = tasks.get(0).topActivity;
                        String pkg = componentInfo.getPackageName();
                        if (pkg.equals("com.android.settings")) {
                            continue;
                        } else {
                            removeFloatWindow();
                            stopSelf();
                            // deliberately break
                            break;
                        }
                    }
                } while (true);
            } catch (InterruptedException e) {

            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        settingsWatcher.interrupt();
        messageHandler.removeMessages(1);
        super.onDestroy();
    }

    private void showFloatWindow() {
        layoutParams = new LayoutParams();
        Context context = getApplication(); // 获取application的Context
        if (windowManager == null) {
            windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE); // 获取WindowManager
        }

        layoutParams.type = LayoutParams.TYPE_TOAST;
        layoutParams.format = 1;

        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP; 
        layoutParams.x = (int) getResources().getDimension(R.dimen.float_window_params_x); 
        layoutParams.y = (int) getResources().getDimension(R.dimen.float_window_params_y);

        layoutParams.width = LayoutParams.WRAP_CONTENT; 
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        floatLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.settings_floating_window, null);
        windowManager.addView(floatLayout, layoutParams);

        floatTextView = (Button) floatLayout.findViewById(R.id.float_textView);
        floatTextView.setTypeface(TitleTypeface.getInstance().getTypeface());
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        floatTextView.setOnTouchListener(new OnTouchListener() {
            float mTouchStartX = 0;
            float mTouchStartY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        layoutParams.x = (int) (event.getRawX() - mTouchStartX); 
                        layoutParams.y = (int) (event.getRawY() - mTouchStartY) - layoutParams.height;
                        layoutParams.y -= floatTextView.getMeasuredHeight() / 2; 
                        windowManager.updateViewLayout(floatLayout, layoutParams); 

                        break;
                    default:
                        break;
                }

                return false;
            }
        });

    }

    private synchronized void removeFloatWindow() {
        if (floatLayout != null && windowManager != null) {
            windowManager.removeView(floatLayout);
            floatLayout = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {


        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.cyleto.nboost.removefw")) {
                removeFloatWindow();
                stopSelf();
            } else if (intent.getAction().equals("com.cyleto.nboost.showfw")) {
                showFloatWindow();
                if (!settingsWatcher.isAlive()) {
                    settingsWatcher.start();
                    messageHandler.sendEmptyMessageDelayed(1, 10000);
                }

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
