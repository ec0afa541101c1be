/*
 * Image view whose alpha blinks for a fixed number of cycles once startTwinkle is called.
 */
package com.cyleto.nboost.cpucooler.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stars over the thermometer that twinkle (fade out and in) once started.
 */
public class TwinkleView extends ImageView {

    public TwinkleView(Context context) {
        this(context, null);
    }

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTwinkle() {
        ObjectAnimator twinkle = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.2f);
        twinkle.setDuration(400);
        twinkle.setRepeatMode(ValueAnimator.REVERSE);
        // With seven repeats there are eight runs of 400 ms, alternating direction: four fades
        // down to 0.2 and four back up. The view therefore ends at full opacity after 3.2 s.
        twinkle.setRepeatCount(7);
        twinkle.start();
    }
}
