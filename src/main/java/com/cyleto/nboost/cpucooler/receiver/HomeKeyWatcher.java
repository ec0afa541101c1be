/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home key and recent apps callbacks by reading
 * the broadcast's reason extra. Call setListener before register: setListener creates the
 * receiver, and register and unregister do nothing without it. The receiver is registered on the
 * context given to the constructor, so unregister must run on that same context before it goes
 * away.
 */
package com.cyleto.nboost.cpucooler.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

    private Context context;
    private IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private SystemDialogReceiver receiver;
    private KeyPressListener listener;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, closeDialogFilter);
        }
    }

    public void setListener(KeyPressListener listener) {
        this.listener = listener;
        // The receiver is created here, not in the constructor, so register and unregister depend
        // on this call. It is made once, so a later call keeps the one already registered.
        if (receiver == null) {
            receiver = new SystemDialogReceiver();
        }
    }

    /**
     * The platform throws IllegalArgumentException if a receiver is unregistered twice or without
     * a prior register.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public interface KeyPressListener {
        void onHomeKey();

        void onRecentApps();
    }

    class SystemDialogReceiver extends BroadcastReceiver {

        final String GLOBAL_ACTIONS = "globalactions";
        final String REASON_KEY = "reason";
        final String RECENT_APPS = "recentapps";
        final String HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "homekey" and "recentapps" reasons reach the listener. Other reasons, and
            // broadcasts with no reason, are ignored.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                if (reason != null && listener != null) {
                    if (reason.equals(HOME_KEY)) {
                        listener.onHomeKey();
                    } else if (reason.equals(RECENT_APPS)) {
                        listener.onRecentApps();
                    }
                }
            }
        }
    }

}
