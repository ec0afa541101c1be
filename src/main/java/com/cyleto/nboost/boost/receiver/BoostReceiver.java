/*
 * Passes package-restart broadcasts to a single StatusListener through one shared receiver.
 * getInstance creates and registers the receiver, setListener attaches the listener, and onReceive
 * hands it the package name from each broadcast. unregister detaches the receiver and clears the
 * shared instance and listener, so the next getInstance starts over.
 */
package com.cyleto.nboost.boost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyleto.nboost.boost.callback.StatusListener;

/**
 * Hears the system say that an app was force-stopped and hands its package to the listener.
 */
public class BoostReceiver extends BroadcastReceiver {
    /**
     * Shared instance; null before the first getInstance and again after each unregister.
     */
    private static BoostReceiver instance;
    /**
     * The context the receiver was registered on, kept so unregister can call that same context.
     */
    private final Context context;
    private StatusListener listener;

    private BoostReceiver(Context context) {
        this.context = context;
    }

    /**
     * Registers the receiver the first time and after each unregister.
     */
    public static BoostReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new BoostReceiver(context);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_RESTARTED);
            // Package broadcasts carry a package: data URI, and a filter with no data scheme would
            // match none of them.
            filter.addDataScheme("package");
            context.registerReceiver(instance, filter);
        }
        return instance;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        context.unregisterReceiver(this);
        listener = null;
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a URI such as package:com.example.app the scheme-specific part is com.example.app;
        // broadcasts without data are ignored.
        if (listener != null && intent.getData() != null) {
            listener.onDismissed(intent.getData().getSchemeSpecificPart());
        }
    }
}
