/*
 * Declares a callback that loads a Drawable for a package string.
 */
package com.cyleto.nboost.boost.callback;

import android.graphics.drawable.Drawable;

public class DrawableRegistry {
    public static interface DrawableSource {
        Drawable loadDrawable(String pkg);
    }
}
