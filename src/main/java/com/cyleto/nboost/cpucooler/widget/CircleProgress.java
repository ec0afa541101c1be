package com.cyleto.nboost.cpucooler.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A ring that fills clockwise from the top over the start animation's duration, over a faint
 * track.
 */
public class CircleProgress extends ProgressWheel {

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startAnimationDuration = 1000;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x44FFFFFF);
    }

    /** The ring's width in pixels. */
    public void setStrokeWidth(float width) {
        trackPaint.setStrokeWidth(width);
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setStartAnimationDuration(long duration) {
        startAnimationDuration = duration;
    }

    public void startProgress() {
        animateWheel((int) startAnimationDuration);
    }

    /**
     * The translucent track goes over the opaque white ring, so it shows only where the ring has
     * not reached yet.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
    }
}
