package com.cyleto.nboost.boost.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.receiver.AlarmReceiver;
import com.cyleto.nboost.boost.receiver.ScreenStatusReceiver;
import com.cyleto.nboost.boost.util.AsyncHandlerThread;
import com.cyleto.nboost.boost.util.DatabaseCopier;
import com.cyleto.nboost.boost.util.MemoryMonitor;
import com.cyleto.nboost.boost.util.MemoryRefresher;
import com.cyleto.nboost.junk.StorageUtil;
import com.stranger.twoboost.R;

public class MainService extends Service {

    private static long freedMemory = 0;
    private static boolean promptAllowed = true;
    private ScreenStatusReceiver screenReceiver;
    private CleanTimer cleanTimer = new CleanTimer(3 * 60 * 1000, 1000);
    private boolean isForeground;


    private void registerScreenReceiver() {

        screenReceiver = new ScreenStatusReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        homeFilter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenReceiver, homeFilter);
    }

    private void handleScreenState(Intent intent) {
        String screenStatus = null;
        SharedPreferences config = getSharedPreferences("clean", Context.MODE_MULTI_PROCESS);

        try {
            screenStatus = intent.getStringExtra("Screen_Status");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenStatus != null && Intent.ACTION_SCREEN_ON.equals(screenStatus)) {
            cleanTimer.armReset();
            if (promptAllowed) {
                cleanTimer.cancel();
            } else {
                if (config.getBoolean("on_off", false) && config.getBoolean("prompt", true)) {
                    if (!promptAllowed) {
                        promptAllowed = false;
                        String freedMem = null;
                        if (freedMemory < 1024 * 1024) {
                            freedMem = "1M";
                        } else {
                            freedMem = StorageUtil.formatSize(freedMemory);
                        }
                        String toastMsg = String.format(getString(R.string.prompt_desc), freedMem);
                        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (screenStatus != null && Intent.ACTION_SCREEN_OFF.equals(screenStatus)) {
            if (config.getBoolean("on_off", false)) {
                cleanTimer.start();
            }
        }
    }

    private Runnable cleanupTask = new Runnable() {

        @Override
        public void run() {
            DatabaseCopier databaseCopier = new DatabaseCopier();
            databaseCopier.copyDatabases();
            MemoryRefresher.refresh();
        }
    };

    private void scheduleDailyAlarm() {

        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent it = new Intent(this, AlarmReceiver.class);
        it.setAction("daily_sign");
        if (PendingIntent.getBroadcast(this, 0, it, PendingIntent.FLAG_NO_CREATE) != null) return;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void scheduleRamObserver() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent it = new Intent(this, AlarmReceiver.class);
        it.setAction("com.cyleto.ramobserver");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, it,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // The first alert is to be scheduled after 20 minutes.
        long when = System.currentTimeMillis() + 20 * 60 * 1000L;
        alarmMgr.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        scheduleRamObserver();
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
        AsyncHandlerThread.post(cleanupTask);
    }

    @Override
    public void onDestroy() {
        cleanTimer.cancel();

        if (isForeground) {
            try {
                stopForeground(true);
                isForeground = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        scheduleDailyAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {

            if (TextUtils.isEmpty(intent.getAction())) {
                if (Build.VERSION.SDK_INT <= 17) {
                    startForeground(15265, new Notification());
                    isForeground = true;
                }
                if (MainApplication.enabled) {
                    handleScreenState(intent);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    class CleanTimer extends CountDownTimer {
        private boolean resetPending = false;

        public CleanTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void armReset() {
            resetPending = true;
        }

        @Override
        public void onFinish() {
            promptAllowed = false;
            MemoryMonitor memoryMonitor = MemoryMonitor.create(getApplicationContext());

            long availableMemory = memoryMonitor.getAvailMem();
            CleanManager.getInstance().clean();
            freedMemory = memoryMonitor.getAvailMem() - availableMemory;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (resetPending) {
                resetPending = false;
                promptAllowed = true;
            }
        }
    }

}
