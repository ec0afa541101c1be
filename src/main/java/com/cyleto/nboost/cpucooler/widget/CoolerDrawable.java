/*
 * Draws a cooler graphic: a solid rectangle the size of a decoded image, the image on top, then a
 * thick white scan line at its horizontal centre. The constructor sets the image size, the paints
 * and the line geometry. animateColor tweens the background colour and startLineAnimation moves
 * the line's end upward; each animation frame calls invalidateSelf so the host redraws through
 * draw.
 */
package com.cyleto.nboost.cpucooler.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import com.cyleto.nboost.boost.util.DensityUtil;
import com.stranger.twoboost.R;

public class CoolerDrawable extends Drawable {
    private Context mContext;

    /**
     * Its colour is replaced on every frame of animateColor.
     */
    Paint bgPaint = new Paint();
    private final Bitmap mBitmap;
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private Paint bitmapPaint;
    private Paint linePaint;
    private int lineX;
    private int lineStartY;
    private int lineEndY;

    public CoolerDrawable(Context context) {
       
        bgPaint.setColor(Color.parseColor("#34a4ee"));
        mContext = context;
        // init bitmap
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_one);
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // init paint
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(mContext, 10.0F));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);


        lineX = mBitmapWidth / 2;
        // The start is 15 dp below the image centre and the end sits 1 px above it, so the line
        // begins almost empty. For example, a 400 px tall image at density 2 gives start 230 and
        // end 229.
        lineStartY  = mBitmapHeight / 2 + DensityUtil.dpToPx(mContext, 15.0F);
        lineEndY  = mBitmapHeight / 2 + DensityUtil.dpToPx(mContext, 15.0F) -1 ;
    }

    /**
     * start line moving animation.
     */
    public void startLineAnimation(int lineStartX, int lineStartY) {
        // create animator
        ValueAnimator animator = ValueAnimator.ofInt(lineEndY, mBitmapHeight/2 - DensityUtil.dpToPx(mContext, 25.0F));
        // The end moves from its current value to 25 dp above centre, slowing as it goes. With the
        // example above it goes from 229 to 150, so the line grows to 80 px over six seconds.
        // Another call starts a new animator from wherever the end is then.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(6000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineEndY = (Integer) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        // start animation
        animator.start();
    }

    /**
     * Moves the background colour from one colour to the other over the scan's three seconds.
     */
    public void animateColor(int from, int to) {
        // ArgbEvaluator blends the alpha, red, green and blue channels separately.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgPaint.setColor((Integer) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws from the canvas origin at the image size rather than getBounds(), so bounds set on
        // the drawable do not move or scale it.
        canvas.drawRect(0, 0, mBitmapWidth, mBitmapHeight, bgPaint);
        canvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
        // draw scanning line
        canvas.drawLine(lineX, lineStartY, lineX, lineEndY, linePaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // The bitmap's pixel size, matching the area draw fills.
        return mBitmapHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmapWidth;
    }
}
