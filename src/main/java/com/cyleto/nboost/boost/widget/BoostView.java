/*
 * Animates seven line segments that each slide onto a common end point at (centerX, bottomY) while
 * fading out, then restart. init builds the segments in a fixed order from screen-size and dp
 * values. startAll starts one ValueAnimator per segment, and each animator's update listener
 * writes the interpolated segment back into lines and invalidates. onDraw paints whatever lines
 * holds at that moment. stop() sets a flag that each animator checks only when it repeats, so
 * segments finish their current cycle before halting.
 */
package com.cyleto.nboost.boost.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.cyleto.nboost.boost.util.DensityUtil;

import java.util.ArrayList;

/**
 * Draws seven short segments that each slide toward (centerX, bottomY) and fade out. They loop
 * until stop() is called or the view is detached.
 */
public class BoostView extends View {
	Paint paint;
	
	private Context context;
	int[] strokeWidths = null;
	/**
	 * Index order matters: animateLine uses the index for the start delay, and onDraw draws
	 * indexes 3 and 6 with the thicker stroke.
	 */
	private ArrayList<LineSegment> lines = new ArrayList<LineSegment>();

	private float centerX;
	private float bottomY;
	/**
	 * Never reset to false, so after stop() a later startAll runs each segment for one cycle and
	 * cancels it on its first repeat.
	 */
	private boolean cancelled = false;
	

	public BoostView(Context context) {
		super(context);
		init(context);
	}
	
	public BoostView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		init(context);		
	}

	private void init (Context context)	{
		
		this.context = context;
		// Positions come from DensityUtil's screen width and height, not from this view's measured
		// size.
		centerX = DensityUtil.getScreenWidth(context) / 2;
		bottomY = DensityUtil.dpToPx(context, 241);
		
		paint = new Paint();
	
		paint.setColor(Color.parseColor("#34a4ee"));
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		strokeWidths = new int[]{DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 8)};
		paint.setStrokeWidth(strokeWidths[0]);
		
		// top left
		lines.add(new LineSegment(DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(context, 110)));

		// right edge, at two thirds of the height
		lines.add(new LineSegment(
				DensityUtil.getScreenWidth(context),
			    DensityUtil.getScreenHeight(context) * 2 / 3 - DensityUtil.dpToPx(context, 50),
				DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 50),
				DensityUtil.getScreenHeight(context) * 2 / 3 - DensityUtil.dpToPx(context, 85)
		));

		// top middle
		lines.add(new LineSegment(
						DensityUtil.getScreenWidth(context) / 2,
		                DensityUtil.dpToPx(context, 35), // top
		                DensityUtil.getScreenWidth(context) / 2,
		                DensityUtil.dpToPx(context, 85) // bottom
		));
		
		// top right
		lines.add(new LineSegment(
				(DensityUtil.getScreenWidth(context) - 30),
				DensityUtil.dpToPx(context, 50),
				DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 65), 
				DensityUtil.dpToPx(context, 100)
		));

		// left edge, at two thirds of the height
		lines.add(new LineSegment( 
						0,
						DensityUtil.getScreenHeight(context) * 2 / 3 - DensityUtil.dpToPx(context, 50),
						DensityUtil.dpToPx(context, 50),
						DensityUtil.getScreenHeight(context) * 2 / 3 - DensityUtil.dpToPx(context, 85)
		));
		
		// lower left
		lines.add(new LineSegment( 
						DensityUtil.getScreenWidth(context) / 5,
						DensityUtil.getScreenHeight(context) * 4 / 5 - DensityUtil.dpToPx(context, 50),
						DensityUtil.getScreenWidth(context) / 5 + DensityUtil.dpToPx(context, 30),
						DensityUtil.getScreenHeight(context) * 4 / 5 - DensityUtil.dpToPx(context, 100)
		));
		
		// lower right
		lines.add(new LineSegment( 
						(DensityUtil.getScreenWidth(context) * 4 / 5 - DensityUtil.dpToPx(context, 25)),
						DensityUtil.getScreenHeight(context) * 4 / 5 - DensityUtil.dpToPx(context, 40),
						DensityUtil.getScreenWidth(context) * 4 / 5 - DensityUtil.dpToPx(context, 50),
						DensityUtil.getScreenHeight(context) * 4 / 5 - DensityUtil.dpToPx(context, 100)
		));
	}
	
	/**
	 * Takes effect only when each animator next repeats, not immediately.
	 */
	public void stop() {
		cancelled = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
	
	public void animateLine (final int i) {
		// A separate copy is needed because the update listener overwrites lines.get(i) every
		// frame, which would otherwise move the animation's start point. A second call starts from
		// wherever the segment was left.
		final LineSegment initLine = new LineSegment (
				lines.get(i).x1,
				lines.get(i).y1,
				lines.get(i).x2,
				lines.get(i).y2
		);
		
		// Same vector as the start segment, shifted so its second end lands on (centerX, bottomY);
		// e.g. (10, 60) dp to (60, 110) dp ends as (centerX − 50 dp, bottomY − 50 dp) to (centerX,
		// bottomY).
		final LineSegment endLine = new LineSegment(
				centerX - (initLine.x2 - initLine.x1), // x1
				bottomY - (initLine.y2 - initLine.y1), // y1
				centerX, 
				bottomY
		);	
		endLine.alpha = 0;
		final ValueAnimator valueAnimator = ValueAnimator.ofObject(new LineEvaluator (), initLine, endLine);
		// Staggers starts 100 ms apart: segment 0 starts at once, segment 6 after 600 ms.
		valueAnimator.setStartDelay(i * 100);
		valueAnimator.setRepeatMode(ValueAnimator.RESTART);
		valueAnimator.setDuration(1200);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// The move and fade finish in the first 300 ms of each 1200 ms cycle; the segment then
		// stays at its end, fully transparent, for the remaining 900 ms.
		valueAnimator.setInterpolator(new RampInterpolator());
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				if (cancelled)
					valueAnimator.cancel();   // Stop the ValueAnimator
			}
			
		});

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		 
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The evaluator returns a new segment each frame; copying its fields into the
				// stored one keeps onDraw reading from lines.
				LineSegment l = (LineSegment) animation.getAnimatedValue();
				lines.get(i).x2 = l.x2;
				lines.get(i).y2 = l.y2;
				lines.get(i).x1 = l.x1;
				lines.get(i).y1 = l.y1;
				lines.get(i).alpha = l.alpha;
				invalidate();
			}
		});
		valueAnimator.start();
	}
	
	public void startAll () {
		for (int i = 0; i < lines.size(); i++)
			animateLine(i);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < lines.size(); i++)
        {
        	paint.setAlpha(lines.get(i).alpha);
        	
        	// Indexes follow the insertion order in init, so reordering the adds moves the thick
        	// strokes.
        	if (i == 3 || i == 6) // making two thicker lines - top right, and lower right
        		paint.setStrokeWidth(strokeWidths[1]);
        	else
        		paint.setStrokeWidth(strokeWidths[0]);
        		
        	canvas.drawLine(lines.get(i).x1, lines.get(i).y1,lines.get(i).x2, lines.get(i).y2, paint);
        }
    }
	
	class LineSegment {
		private float x1, y1, x2, y2;
		private int alpha = 256;
		public LineSegment (float x1, float y1, float x2, float y2) 
		{
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}
	}
	
	/**
	 * Blends each coordinate and alpha linearly by the fraction, with x1 and y1 truncated to whole
	 * pixels. For example, alpha from 256 to 0 at fraction 0.5 gives 128.
	 */
	class LineEvaluator implements TypeEvaluator {
		public LineSegment interpolate(float fraction, LineSegment startValue, LineSegment endValue) {
			float newX2 = startValue.x2 + (endValue.x2 - startValue.x2) * fraction;
			float newY2 = startValue.y2 + (endValue.y2 - startValue.y2) * fraction;
			int newX1 = (int) (startValue.x1 + (endValue.x1 - startValue.x1) * fraction);
			int newY1 = (int)(startValue.y1 + (endValue.y1 - startValue.y1) * fraction);
			
			LineSegment l = new LineSegment(newX1, newY1, newX2,newY2);
			l.alpha = (int)(startValue.alpha + (endValue.alpha - startValue.alpha) * fraction);

			return l;      
		}
	 
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate(fraction, (LineSegment) startValue, (LineSegment) endValue);
		}

	}
	
	/**
	 * Maps the first quarter of the cycle onto the full range and holds at 1 afterwards: input 0.1
	 * gives 0.4, and both 0.25 and 0.6 give 1.
	 */
	private class RampInterpolator implements Interpolator {
		float progress;
		
		@Override
		public float getInterpolation(float input) {
			if (input <= 0.25)
		 		progress = 4 * input;
		 	else
		 		progress = 1;
		 	return progress;
		}
	}
	
}
