/*
 * Animates a cooling effect: two glowing arcs start together at the bottom of a circle, open in
 * opposite directions until they meet at the top, then close again. Ringed dots mark the tips, and
 * a glowing chord joins them. onSizeChanged builds a ValueAnimator whose StateEvaluator moves an
 * angle between 1 and 180 degrees. The update listener copies that angle into the shared sweep
 * field and redraws, and onDraw reads sweep to draw both arcs. The radius comes from setSize, so
 * that call must come before layout.
 */
package com.cyleto.nboost.cpucooler;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.cyleto.nboost.boost.panel.ArcState;
import com.cyleto.nboost.boost.util.DensityUtil;

/**
 * Draws two mirrored arcs that grow from the bottom of a circle, with dots at their tips and a
 * chord joining the tips. The sweep runs from 1 to 180 degrees and back, forever, until the repeat
 * guard stops it or the view is detached.
 */
public class ShadowCoolingView extends View {


    /**
     * Sweep in degrees at the far end of each pass. It is recomputed on every size change and
     * handed to the end ArcState.
     */
    private float endValue;

    /**
     * Called on each animation frame after sweep is updated and before the redraw is requested.
     */
    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Called only when the animator is cancelled with its listeners still attached, such as by the
     * repeat guard. Size changes and detaching strip the listeners first, so they never reach it.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Asked at each reversal of the animation, every 1200 ms. Returning false cancels it, which
     * fires the cancel listener.
     */
    public interface RepeatGuard {
        boolean shouldContinue();
    }

    public UpdateListener updateListener;

    public CancelListener cancelListener;

    public RepeatGuard repeatGuard;


    private float tinyDp = 2.0F;
    private float smallDp = 1.7F;
    private RectF innerBounds;
    private int radius;
    private RectF arcBounds;

    private int arcSegments = 31;

    private int flatWidth = 0;
    private float midDp = 3.5F;
    private float largeDp = 6.0F;
    private float ringDp = 3.5F;
    private float dotDp = 4.5F;
    private float glowDp = 6;
    private int thickStroke;
    private int thinStroke;
    private int midStroke;
    private int dotRadiusSmall;
    private int dotRadiusMid;
    private int dotRadiusLarge;
    private Paint ringPaint;
    private Paint linePaint;
    private Paint arcPaint;
    private Paint mirrorArcPaint;
    private int glowRadius;
    /**
     * In Android arc angles, 0 is three o'clock and angles grow clockwise, so 90 is the bottom of
     * the circle, where both arcs start.
     */
    private int startAngle = 90;
    private PointF center = new PointF();
    /**
     * Current angle of each half-arc in degrees, written by the update listener. At 180 the two
     * arcs meet at the top.
     */
    public float sweep = 1F;
    private int offset;
    private int sweepAngle = 270;
    /**
     * Integer division makes this 270 / 31 = 8, plus 0.34, giving 8.34.
     */
    private float rotationStep = sweepAngle / arcSegments + 0.34F;
    private int viewWidth;
    private int viewHeight;
    private Paint basePaint;
    private ValueAnimator animator;
    private int sourceHeight;
    private int sourceWidth;

    public ShadowCoolingView(Context context) {
        this(context, null);
    }

    public ShadowCoolingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShadowCoolingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.initPaints(context);
    }

    // Sweep reached at the end of each animation pass; always 180
    private float computeEndValue() {
        return 1F != 1F ? 1F == 180F ? 1F : 1F : 180F;
    }

    private void initPaints(Context context) {
        this.basePaint = new Paint();
        this.basePaint.setAntiAlias(true);
        this.basePaint.setFilterBitmap(true);
        // dp sizes become whole pixels here, so stroke widths and dot radii scale with screen
        // density.
        thinStroke = DensityUtil.dpToPx(context, smallDp);
        midStroke = DensityUtil.dpToPx(context, midDp);
        thickStroke = DensityUtil.dpToPx(context, largeDp);
        dotRadiusSmall = DensityUtil.dpToPx(context, tinyDp);
        dotRadiusMid = DensityUtil.dpToPx(context, ringDp);
        dotRadiusLarge = DensityUtil.dpToPx(context, dotDp);

        glowRadius = DensityUtil.dpToPx(context, glowDp);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        ringPaint.setColor(Color.argb(125, 255, 255, 255));
        ringPaint.setStyle(Paint.Style.STROKE);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(thinStroke);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(thinStroke);

        mirrorArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mirrorArcPaint.setStyle(Paint.Style.STROKE);
        mirrorArcPaint.setStrokeWidth(thinStroke);
    }

    private void drawCooling(Canvas canvas) {

        ringPaint.setStrokeWidth(thinStroke);

        // Built from radius and center, which onSizeChanged sets; before that call, radius is 0.
        arcBounds = new RectF(center.x - radius, center.y - radius,
                center.x + radius , center.y + radius);

        // 一半弧那束光
        arcPaint.setColor(Color.WHITE);
        // arcPaint enters each frame at thinStroke, left there by the dot step below or by
        // initPaints. The white core is drawn first, and the wider translucent passes over it form
        // the glow.
        canvas.drawArc(arcBounds, startAngle, sweep, false, arcPaint);
        arcPaint.setStrokeWidth(midStroke);
        arcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(arcBounds, startAngle, sweep, false, arcPaint);
        arcPaint.setStrokeWidth(thickStroke);
        arcPaint.setColor(0x22FFFFFF);
        canvas.drawArc(arcBounds, startAngle, sweep, false, arcPaint);

        Path arcPath = new Path();
        arcPath.addArc(arcBounds, startAngle, sweep);
        PathMeasure pathMeasure = new PathMeasure(arcPath, false);
        float[] circlePoint = {0, 0};
        // Reading the position at the full path length gives the moving tip. With sweep 90 the arc
        // runs from the bottom to the left, so the tip is (center.x - radius, center.y).
        pathMeasure.getPosTan(pathMeasure.getLength(), circlePoint, null);
        int pointX = (int) circlePoint[0];
        int pointY = (int) circlePoint[1];
        // 弧端4个圈
        arcPaint.setStrokeWidth(thinStroke);
        arcPaint.setColor(Color.WHITE);
        canvas.drawCircle(pointX, pointY, dotRadiusSmall, arcPaint);
        canvas.drawCircle(pointX, pointY, dotRadiusMid, arcPaint);
        canvas.drawCircle(pointX, pointY, dotRadiusLarge, arcPaint);
        arcPaint.setColor(0x55FFFFFF);
        canvas.drawCircle(pointX, pointY, glowRadius, arcPaint);

        // 另一半弧那束光
        mirrorArcPaint.setColor(Color.WHITE);
        // A negative sweep runs counterclockwise from the bottom, mirroring the first arc across
        // the vertical axis. With sweep 90 its tip is (center.x + radius, center.y).
        canvas.drawArc(arcBounds, startAngle, -sweep, false, mirrorArcPaint);
        mirrorArcPaint.setStrokeWidth(midStroke);
        mirrorArcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(arcBounds, startAngle, -sweep, false, mirrorArcPaint);
        mirrorArcPaint.setStrokeWidth(thickStroke);
        mirrorArcPaint.setColor(0x22FFFFFF);
        canvas.drawArc(arcBounds, startAngle, -sweep, false, mirrorArcPaint);

        Path mirrorArcPath = new Path();
        mirrorArcPath.addArc(arcBounds, startAngle, -sweep);
        PathMeasure mirrorPathMeasure = new PathMeasure(mirrorArcPath, false);
        float[] mirrorCirclePoint = {0, 0};
        mirrorPathMeasure.getPosTan(mirrorPathMeasure.getLength(), mirrorCirclePoint, null);
        int mirrorPointX = (int) mirrorCirclePoint[0];
        int mirrorPointY = (int) mirrorCirclePoint[1];
        // 弧端4个圈
        mirrorArcPaint.setStrokeWidth(thinStroke);
        mirrorArcPaint.setColor(Color.WHITE);
        canvas.drawCircle(mirrorPointX, mirrorPointY, dotRadiusSmall, mirrorArcPaint);
        canvas.drawCircle(mirrorPointX, mirrorPointY, dotRadiusMid, mirrorArcPaint);
        canvas.drawCircle(mirrorPointX, mirrorPointY, dotRadiusLarge, mirrorArcPaint);
        mirrorArcPaint.setColor(0x55FFFFFF);
        canvas.drawCircle(mirrorPointX, mirrorPointY, glowRadius, mirrorArcPaint);

        // 直线
        linePaint.setStrokeWidth(midStroke);
        linePaint.setColor(0x55FFFFFF);
        canvas.drawLine(pointX, pointY, mirrorPointX, mirrorPointY, linePaint);
        linePaint.setStrokeWidth(thickStroke);
        linePaint.setColor(0x22FFFFFF);
        canvas.drawLine(pointX, pointY, mirrorPointX, mirrorPointY, linePaint);
        linePaint.setStrokeWidth(thinStroke);
        linePaint.setColor(Color.WHITE);
        canvas.drawLine(pointX, pointY, mirrorPointX, mirrorPointY, linePaint);

        ringPaint.setStrokeWidth(flatWidth);
        int innerRadius = radius * 8 / 10;
        innerBounds = new RectF(center.x - innerRadius, center.y - innerRadius,
                center.x + innerRadius , center.y + innerRadius);
        canvas.save();
        canvas.rotate(-110, center.x, center.y);
        canvas.restore();
    }

    private void refresh() {
        // invalidate must run on the UI thread; from any other thread the redraw is posted
        // instead.
        if(Looper.getMainLooper() != Looper.myLooper()) {
            this.postInvalidate();
        } else {
            this.invalidate();
        }

    }

    /**
     * sourceWidth is read only in onSizeChanged, so a call after layout takes effect only at the
     * next size change.
     */
    public void setSize(int viewWidth, int viewHeight) {
        this.sourceWidth = viewWidth;
        this.sourceHeight=viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        this.drawCooling(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        // The radius is half the width passed to setSize, not the view's own width; without that
        // call it is 0.
        this.radius = this.sourceWidth / 2;
        this.offset = width / 2 * 3 / 10;
        // Halving happens in integer math before the cast, so a 301 px width gives 150 + 1.2 =
        // 151.2.
        this.center.set((float)(this.viewWidth / 2) + 1.2F, (float)(this.viewHeight / 2));
        this.endValue = this.computeEndValue();
        // The arc of the previous size is stopped silently: its cancel must not end the run.
        if (this.animator != null) {
            this.animator.removeAllListeners();
            this.animator.cancel();
        }
        ArcState startState = new ArcState();
        startState.setStartAngle(1F);
        ArcState endState = new ArcState();
        endState.setEndAngle(this.endValue);
        // The evaluator reads startAngle from the first ArcState and endAngle from the second, so
        // the angle runs from 1 to endValue.
        this.animator = ValueAnimator.ofObject(new StateEvaluator(), startState, endState);
        this.animator.setDuration(1200L);
        // 2 is REVERSE and -1 is INFINITE: each 1200 ms pass runs out to 180 and the next runs
        // back, with no end unless cancelled.
        this.animator.setRepeatMode(2);
        this.animator.setRepeatCount(-1);
        this.animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            public void onAnimationCancel(Animator animation) {
                if(ShadowCoolingView.this.cancelListener != null) {
                    ShadowCoolingView.this.cancelListener.onCancel();
                }

            }

            public void onAnimationRepeat(Animator animation) {
                // Cancelling here triggers onAnimationCancel above, and so the cancel listener.
                if(ShadowCoolingView.this.repeatGuard != null && !ShadowCoolingView.this.repeatGuard.shouldContinue()) {
                    animation.cancel();
                }

            }
        });
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                ArcState state = (ArcState)animator.getAnimatedValue();
                // sweep is set before the listener runs, so the listener sees the new value.
                ShadowCoolingView.this.sweep = state.getCurrentAngle();
                if(ShadowCoolingView.this.updateListener != null) {
                    ShadowCoolingView.this.updateListener.onUpdate();
                }

                ShadowCoolingView.this.refresh();
            }
        });
        // The animation starts 500 ms after the size is known, not right away, and only if the
        // view is still attached by then.
        this.postDelayed(new Runnable() {
            public void run() {
                if (ShadowCoolingView.this.getWindowToken() != null) {
                    // The field is read when the runnable runs, so it starts whichever animator
                    // the latest size change built.
                    ShadowCoolingView.this.animator.start();
                }
            }
        }, 500L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless arc once the view has left the screen, without reporting a cancel.
        if (this.animator != null) {
            this.animator.removeAllListeners();
            // Nothing restarts the animation on reattach; only a later size change builds and
            // posts a new animator.
            this.animator.cancel();
        }
    }

    public UpdateListener setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
        return this.updateListener;
    }

    public CancelListener setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return this.cancelListener;
    }

    public RepeatGuard setRepeatGuard(RepeatGuard listener) {
        this.repeatGuard = listener;
        return this.repeatGuard;
    }

    private class StateEvaluator implements TypeEvaluator {
        /**
         * Builds a new ArcState every frame. With fraction 0.5 the angle is 1 + (180 - 1) * 0.5 =
         * 90.5. During reverse passes the fraction falls back toward 0.
         */
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            ArcState arcState = new ArcState();
            ArcState start = (ArcState)startValue;
            ArcState end = (ArcState)endValue;
            Float min_a = start.getStartAngle();
            Float max_a = end.getEndAngle();
            arcState.setCurrentAngle(Float.valueOf(min_a.floatValue() + (max_a.floatValue() - min_a.floatValue()) * fraction));
            int min_v = (int) start.getStartValue();
            int max_v = (int) end.getEndValue();
            // The value is interpolated the same way, from start's startValue to end's endValue,
            // and truncated to int.
            arcState.setCurrentValue((int)((float)min_v + (float)(max_v - min_v) * fraction));
            return arcState;
        }
    }
}
