package com.cyleto.nboost.boost.ui;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the activity window's status bar. The window draws the bar itself from API 21 on; below
 * that the calls change nothing.
 */
public class StatusBarTint {
    private final Window window;
    private boolean tintEnabled;

    public StatusBarTint(Activity activity) {
        window = activity.getWindow();
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        if (Build.VERSION.SDK_INT >= 21) {
            if (enabled) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
    }

    public void setTintColor(int color) {
        if (tintEnabled && Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(color);
        }
    }
}
