package com.cyleto.nboost.boost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.service.MainService;

public class MainBootCompeleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !MainApplication.enabled) {
            return;
        }
        Intent startIntent = new Intent(context, MainService.class);

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            startIntent.putExtra("Screen_Status", intent.ACTION_SCREEN_ON);
            context.startService(startIntent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            startIntent.putExtra("Screen_Status", intent.ACTION_SCREEN_OFF);
            context.startService(startIntent);
        }
    }
}
