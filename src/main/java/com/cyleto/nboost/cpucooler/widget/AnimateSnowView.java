/*
 * Snow animation: startSnow gives each of the twelve flakes a random horizontal fraction and a
 * random phase, then runs a linear 0-to-1 ValueAnimator for eight seconds. Each update stores the
 * fraction in progress and redraws, and onDraw places every flake from progress and its two seeds.
 * progress also switches drawing on and off: it is -1 before the first start and after the run
 * ends, and onDraw then draws nothing. When the run ends, the end listener resets progress before
 * it calls back, so the view is already empty when the callback runs.
 */
package com.cyleto.nboost.cpucooler.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyleto.nboost.boost.util.DensityUtil;

import java.util.Random;

/**
 * Snow falling through the view for a fixed time; the callback hears when it has finished.
 * stopSnow ends it early without calling back.
 */
public class AnimateSnowView extends View {

    public interface SnowCallback {
        void onFinished();
    }

    private static final long SNOW_DURATION = 8000;
    private static final int FLAKES = 12;

    private SnowCallback callback;
    private ValueAnimator animator;
    private Paint flakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] flakeX = new float[FLAKES];
    private float[] flakeOffset = new float[FLAKES];
    private float flakeRadius;
    /**
     * Negative means no run is showing; onDraw returns early for any value below zero.
     */
    private float progress = -1;

    public AnimateSnowView(Context context) {
        this(context, null);
    }

    public AnimateSnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flakePaint.setColor(0xFFFFFFFF);
        flakeRadius = DensityUtil.dpToPx(context, 3);
    }

    public void setCallback(SnowCallback callback) {
        this.callback = callback;
    }

    public void startSnow() {
        Random random = new Random();
        for (int i = 0; i < FLAKES; i++) {
            // Both seeds lie in [0,1). flakeX is multiplied by the width only at draw time, so
            // flakes keep their relative columns if the view is resized; flakeOffset keeps the
            // flakes out of step with each other.
            flakeX[i] = random.nextFloat();
            flakeOffset[i] = random.nextFloat();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(SNOW_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = -1;
                invalidate();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    public void stopSnow() {
        if (animator != null) {
            // Listeners go first because cancel also ends the animator, which would otherwise
            // reach onAnimationEnd and call back.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0) {
            return;
        }
        // Every flake falls through the view four times over the run, each from its own start.
        for (int i = 0; i < FLAKES; i++) {
            // Example: progress 0.3 and offset 0.5 give (1.2 + 0.5) % 1 = 0.7, so the flake is 70%
            // of the way down. At progress 1 the sum is 4 + offset, which wraps back to the
            // flake's starting height.
            float fall = (progress * 4 + flakeOffset[i]) % 1f;
            canvas.drawCircle(flakeX[i] * getWidth(), fall * getHeight(), flakeRadius, flakePaint);
        }
    }
}
