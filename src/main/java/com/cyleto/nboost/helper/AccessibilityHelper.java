package com.cyleto.nboost.helper;

import android.content.Context;
import android.provider.Settings;

/**
 * Tells whether one of this app's accessibility services is switched on in the system settings.
 */
public class AccessibilityHelper {
    private static String servicePrefix;

    /**
     * Remembers the prefix "package/" that the system writes before each of this app's services.
     */
    public static void init(Context context) {
        servicePrefix = context.getPackageName() + "/";
    }

    public static boolean isEnabled(Context context) {
        if (servicePrefix == null) {
            init(context);
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        for (String service : enabled.split(":")) {
            if (service.startsWith(servicePrefix)) {
                return true;
            }
        }
        return false;
    }
}
