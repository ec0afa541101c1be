/*
 * Shows a toast at once, from either a literal message or a string resource id, with a Toast
 * duration constant.
 */
package com.cyleto.nboost.boost.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
