/*
 * Puts the one-key boost shortcut on the launcher once, then records that in settings. On Android
 * 8.0 and later it asks ShortcutManager to pin a shortcut unless one with the same ID is already
 * pinned; on earlier versions it sends the launcher's install-shortcut broadcast unless the
 * settings flag says that was already done.
 */
package com.cyleto.nboost.boost.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.cyleto.nboost.boost.activity.RocketActivity;
import com.cyleto.nboost.boost.util.AppSettings;
import com.stranger.twoboost.R;

/**
 * Asks the launcher for the one-key boost shortcut, which opens RocketActivity.
 */
public class BoostTask {
    private static final String SHORTCUT_ID = "one_key_boost";
    private Context context;

    public BoostTask(Context context) {
        this.context = context;
    }

    public void start() {
        Intent rocket = new Intent(context, RocketActivity.class);
        // ShortcutInfo requires its intent to carry an action, so the rocket intent gets one.
        rocket.setAction(Intent.ACTION_MAIN);
        String label = context.getString(R.string.one_key_boost);
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            for (ShortcutInfo pinned : manager.getPinnedShortcuts()) {
                if (SHORTCUT_ID.equals(pinned.getId())) {
                    return;
                }
            }
            // This only asks; the launcher may prompt the user, and the flag below is set whatever
            // the answer.
            manager.requestPinShortcut(new ShortcutInfo.Builder(context, SHORTCUT_ID)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(context, R.drawable.one_key_boost_icon))
                    .setIntent(rocket)
                    .build(), null);
        } else {
            if (AppSettings.isOneKeyWidget()) {
                return;
            }
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.one_key_boost_icon));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, rocket);
            // Asks launchers that honour this extra not to add a second copy.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
        AppSettings.setOneKeyWidgetEnabled();
    }
}
