package com.cyleto.nboost.boost.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cyleto.nboost.boost.activity.RocketActivity;
import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.RamThresholdStore;
import com.stranger.twoboost.R;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    int notificationId = 100;
    private CleanManager ramMonitor;

    private int nextAlarmDelay() {
        final int minMs = 1000 * 60 * 10;
        final int randomDeltaMs = new Random().nextInt(minMs);
        return minMs + randomDeltaMs;
    }

    private void showRamNotification(Context activity) {
        String title;
        String ticker;
        String content;
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(activity);
        String threshold = RamThresholdStore.getThreshold(activity) + "%";

        content = activity.getResources().getString(R.string.ram_notification_text, threshold);
        ticker = activity.getString(R.string.ram_notification_ticker);
        title = activity.getString(R.string.ram_notification_title);
        notificationBuilder.setAutoCancel(true)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_icon);
        Intent notificationIntent = new Intent(activity, RocketActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    private void scheduleAlarm(Context context) {
        final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.cyleto.ramobserver");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + nextAlarmDelay() , sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ramMonitor = CleanManager.getInstance();
        int memoryUsedPercent = ramMonitor.getUsedPercent(true);
        if (action.equals("com.cyleto.ramobserver")) {
            scheduleAlarm(context);
            if (AppSettings.isRamSwitch(context) && memoryUsedPercent > RamThresholdStore.getThreshold(context)) {
                showRamNotification(context);
            }
        }
    }
}
