/*
 * Draws a water fill inside a circle that redraws itself to animate. setPercentage sets the level
 * and requests a redraw. Each onDraw builds a sine-wave path across the full width at that level,
 * clips it to the largest centred circle, advances the phase and schedules the next frame.
 * setLowFlag and setIncreasingState change the point spacing, speed and wave height read by the
 * next frame.
 */
package com.cyleto.nboost.boost.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with moving water up to a level given as a 0..1 fraction. While the level is
 * rising the waves are higher. The wave keeps moving until its activity finishes.
 */
public class WaterWaveView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    private Activity activity;
    private boolean lowFlag;
    private boolean increasing = true;
    private float percentage;
    private float phase;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White at alpha 0x66, so whatever is behind the view shows through the water.
        wavePaint.setColor(0x66FFFFFF);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * On low-resolution screens the wave is drawn with fewer points and fewer frames.
     */
    public void setLowFlag(boolean lowFlag) {
        this.lowFlag = lowFlag;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    public void setIncreasingState(boolean increasing) {
        this.increasing = increasing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The level is clamped to 0..1 and measured from the top: 0.75 on a 200 px view puts the
        // surface at y = 50.
        float level = height * (1 - Math.max(0f, Math.min(1f, percentage)));
        // Wave height is 1/20 of the view height while rising and 1/40 otherwise: 10 or 5 px on a
        // 200 px view.
        float amplitude = height / (increasing ? 20f : 40f);
        int step = lowFlag ? 8 : 3;
        wavePath.reset();
        wavePath.moveTo(0, height);
        // One full sine period spans the width. The last sample can fall short of the right edge;
        // the lineTo after the loop reaches it.
        for (int x = 0; x <= width; x += step) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width + phase));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        circlePath.reset();
        circlePath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        phase += lowFlag ? 0.3f : 0.15f;
        // With no activity set, frames keep being scheduled every 40 ms, or every 80 ms on the low
        // setting.
        if (activity == null || !activity.isFinishing()) {
            postInvalidateDelayed(lowFlag ? 80 : 40);
        }
    }
}
