/*
 * Animated arc: animateWheel moves barLength from 0 to barMaxLength and redraws on each step, and
 * onDraw draws barLength degrees clockwise from startAngle. On each draw, onDraw recomputes the
 * shared bounds, inset by half the stroke width, so the rounded stroke stays inside the view;
 * subclasses such as CircleProgress draw into the same bounds with their own paint. barMaxLength
 * is read only when animateWheel builds its animator, while startAngle is read on every draw.
 */
package com.cyleto.nboost.cpucooler.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.nboost.boost.util.DensityUtil;

/**
 * A thin arc that starts at startAngle and grows to barMaxLength degrees when animateWheel runs.
 */
public class ProgressWheel extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF bounds = new RectF();
    private int barMaxLength = 360;
    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 starts the arc at the top.
     */
    private int startAngle = -90;
    private float barLength;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
    }

    public void setBarMaxLength(int barMaxLength) {
        this.barMaxLength = barMaxLength;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Grows the arc from nothing to barMaxLength degrees over the given milliseconds.
     */
    public void animateWheel(int duration) {
        // barMaxLength is captured here, so changing it later does not affect an animation that is
        // already running.
        ValueAnimator animator = ValueAnimator.ofFloat(0, barMaxLength);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                barLength = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 9 px stroke in a 100 px view gives bounds 4.5 to 95.5, so the stroke's outer
        // edge just touches 0 and 100.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, startAngle, barLength, false, paint);
    }
}
