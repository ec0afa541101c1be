/*
 * Bottom-to-top scan line: startScan animates lineY from the view's current height down to 0 over
 * three seconds. On each step it redraws the line and passes the line's position plus the view's
 * top to the listener, which gives the position in the parent's coordinates. At the end it sets
 * lineY to -1, which hides the line, and then reports onScanFinished. The height is read when
 * startScan runs, so the view has to be laid out first; before layout the height is 0 and the
 * sweep never moves.
 */
package com.cyleto.nboost.cpucooler.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.nboost.boost.util.DensityUtil;

/**
 * A scan line that sweeps from the bottom of the view to its top. Each step reports the line's
 * position in the parent's coordinates; the end of the sweep reports onScanFinished.
 */
public class ScanView extends View {

    public interface ScanListener {
        void updateClipLevel(int level);

        void onScanFinished();
    }

    private static final long SCAN_DURATION = 3000;

    private ScanListener listener;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 hides the line, because onDraw draws only when lineY is zero or above.
     */
    private float lineY = -1;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
    }

    public void setClipListener(ScanListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        // The animator's start value is the height at this call, so a later resize does not change
        // the sweep that is running.
        ValueAnimator animator = ValueAnimator.ofFloat(getHeight(), 0);
        animator.setDuration(SCAN_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineY = (Float) animation.getAnimatedValue();
                invalidate();
                if (listener != null) {
                    // Example: a view whose top is 200 in its parent, with lineY at 150.7, reports
                    // 350; the cast drops the fraction before the addition.
                    listener.updateClipLevel(getTop() + (int) lineY);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lineY = -1;
                invalidate();
                if (listener != null) {
                    listener.onScanFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineY >= 0) {
            canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
        }
    }
}
