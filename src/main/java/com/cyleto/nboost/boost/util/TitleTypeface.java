/*
 * Lazily creates one shared holder for the title font. The font is loaded from the asset
 * font/title_typeface.ttf on the first getTypeface call, and the same Typeface is returned on
 * every later call.
 */
package com.cyleto.nboost.boost.util;

import android.graphics.Typeface;

import com.cyleto.nboost.boost.main.MainApplication;

public class TitleTypeface {
    private static TitleTypeface instance = null;
    private Typeface typeface;

    public static TitleTypeface getInstance() {
        if (instance == null) {
            instance = new TitleTypeface();
        }
        return instance;
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            // Uses MainApplication's assets, so the application instance must exist before the
            // first call.
            typeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "font/title_typeface" +
                    ".ttf");
        }
        return typeface;
    }
}
