/*
 * Custom view that draws a gauge arc of up to 270 degrees starting at 136 degrees, with a number
 * and a percent bitmap inside it. setPendingSize must supply the diameter first; setDataModel then
 * makes onSizeChanged turn the model's end value into a target angle and schedule a one-second
 * ValueAnimator over ArcState objects. Each frame updates currentAngle and text, and onDraw picks
 * one of three arc styles by currentAngle before drawing the value.
 */
package com.cyleto.nboost.boost.panel;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.util.TitleTypeface;
import com.stranger.twoboost.R;

import java.util.ArrayList;

public class ShadowCircleView extends View
{
	/**
	 * Sizes in dp, turned into pixels in initPaints: the stroke width and four ring radii drawn
	 * around the arc's tip.
	 */
	private float strokeDp = 2.2f;
	private float smallShadowDp = 1.0f;
	private float mediumShadowDp = 2.0f;
	private float midShadowDp = 3.5f;
	private float largeShadowDp = 5.0f;
	private ValueAnimator animator;
	/**
	 * sweepAngle / unitCount is integer division, 270 / 31 = 8, so degreesPerUnit is 8.34 and each
	 * band spans segmentCount * 8.34 = 50.04 degrees.
	 */
	private int unitCount = 31;
	private int highlightStrokeWidth = 0;
	private int segmentCount = 6;
	private int strokeWidth;
	private int smallShadowRadius;
	private int mediumShadowRadius;
	private int midShadowRadius;
	private int largeShadowRadius;
	/**
	 * Canvas angles run clockwise from 3 o'clock; drawProgressArc hardcodes 196 and 346, which are
	 * 60 and 210 degrees past this start.
	 */
	private int startAngle = 136;
	private int sweepAngle = 270;
	private int radius;//半径
	private int outerRadius;
	private int width;//宽
	private int height;//高
	private int diameter;//直径
	private int pendingHeight;
	private PointF center = new PointF();//中心点
	private Paint shadowPaint;
	private Paint progressPaint;
	private Paint borderPaint;
	private Paint textPaint;
	private Paint highlightPaint;
	private ShadowDataModel dataModel;
	private String text;//文本

	private float currentAngle = 0.00f;
	// 每个单位的角度（整数除法后加上微调值）
	private float degreesPerUnit = sweepAngle / unitCount + 0.34f;
	private RectF arcBounds;//圆弧的边界
	private RectF textBounds;
	private float targetAngle;
	private Bitmap cachedBitmap = null;
	private Bitmap percentBitmap = null;
	private LinearGradient gradient;

	public ShadowCircleView(Context context) {
		this(context, null);
	}

	public ShadowCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaints(context);
	}

	/**
	 * Creates every paint and the percent bitmap and converts dp sizes to pixels; the draw methods
	 * use these paints without null checks, so this must run in the constructor.
	 */
	private void initPaints(Context context) {
		// 阴影.
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setFilterBitmap(true);
		percentBitmap = getShadowPercentBitmap();

		strokeWidth = DensityUtil.dpToPx(context, strokeDp);

		smallShadowRadius = DensityUtil.dpToPx(context, smallShadowDp);
		mediumShadowRadius = DensityUtil.dpToPx(context, mediumShadowDp);
		midShadowRadius = DensityUtil.dpToPx(context, midShadowDp);
		largeShadowRadius = DensityUtil.dpToPx(context, largeShadowDp);

		// 高光.
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		highlightPaint.setColor(Color.argb(125, 255, 255, 255));
		highlightPaint.setStyle(Paint.Style.STROKE);

		//边缘
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);


		// 文本.
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTypeface(TitleTypeface.getInstance().getTypeface());

		//进度条圆环
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);// 点 圆角
		progressPaint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Chooses a style by currentAngle: at 60 or less, one gradient arc with a round cap; above 60
	 * and below 210, a butt-capped 60-degree head, rings at the current tip, then a white tail
	 * from 196; at 210 or more, three fixed segments, the last starting at 346.
	 */
	private void drawProgressArc(Canvas canvas) {
		highlightPaint.setStrokeWidth(strokeWidth);
		// 圆弧的边界
		arcBounds = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		if (this.currentAngle<=60){
			int [] gradient_colors=new int [5];
			//位置数组，数值为0-1
			gradient_colors[0]=0xFFFFFFFF;
			float  [] position=new float[5];
			position[0]=0.0f;
			gradient_colors[1]=0x99FFFFFF;
			position[1]=0.4f;
			gradient_colors[2]=0x99FFFFFF;
			position[2]=0.6f;
			gradient_colors[3]=0x99FFFFFF;
			position[3]=0.8f;
			gradient_colors[4]=0xFFFFFFFF;
			position[4]=1.0f;

			// The gradient runs diagonally across the arc's bounding square, opaque white at both
			// ends and partly transparent in the middle.
			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					gradient_colors,position, Shader.TileMode.CLAMP); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);
			canvas.drawArc(arcBounds, (float) startAngle, this.currentAngle, false, progressPaint);

		}else if (this.currentAngle>60 && this.currentAngle<210){
			int [] gradient_colors=new int [5];
			//位置数组，数值为0-1
			gradient_colors[0]=0xFFFFFFFF;
			float  [] position=new float[5];
			position[0]=0.0f;
			gradient_colors[1]=0x99FFFFFF;
			position[1]=0.4f;
			gradient_colors[2]=0x99FFFFFF;
			position[2]=0.6f;
			gradient_colors[3]=0x99FFFFFF;
			position[3]=0.8f;
			gradient_colors[4]=0xFFFFFFFF;
			position[4]=1.0f;

			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					gradient_colors,position, Shader.TileMode.CLAMP); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);
			// A butt cap stops the head's end from spilling past 196, where the next segment
			// begins.
			progressPaint.setStrokeCap(Paint.Cap.BUTT);
			//第一个60度，从136--196
			canvas.drawArc(arcBounds, (float) startAngle, 60,false, progressPaint);
			// 突出那个点
			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					new int[] { -1,-1}, null, Shader.TileMode.MIRROR); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);


			// Measuring the same arc at its full length gives the tip point on which the rings are
			// centered.
			Path path = new Path();
			path.addArc(arcBounds, (float) startAngle, this.currentAngle);

			PathMeasure pm = new PathMeasure(path, false);

			//取圆弧终点的坐标
			float coordinate[] = {0f, 0f};
			pm.getPosTan(pm.getLength(), coordinate, null);

			int x = (int) coordinate[0];
			int y = (int) coordinate[1];
			canvas.drawCircle(x, y, smallShadowRadius, progressPaint);
			canvas.drawCircle(x, y, mediumShadowRadius, progressPaint);
			progressPaint.setColor(1728053247);
			canvas.drawCircle(x, y, midShadowRadius, progressPaint);
			progressPaint.setColor(872415231);
			canvas.drawCircle(x, y, largeShadowRadius, progressPaint);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
			progressPaint.setColor(Color.WHITE);
			// The tail sweeps currentAngle - 60, so at 100 degrees it runs 40 degrees from 196 to
			// 236, meeting the tip.
			canvas.drawArc(arcBounds, 196, this.currentAngle - 60, false, progressPaint);



		}else{
			int [] gradient_colors=new int [5];
			//位置数组，数值为0-1
			gradient_colors[0]=0xFFFFFFFF;
			float  [] position=new float[5];
			position[0]=0.0f;
			gradient_colors[1]=0x99FFFFFF;
			position[1]=0.4f;
			gradient_colors[2]=0x99FFFFFF;
			position[2]=0.6f;
			gradient_colors[3]=0x99FFFFFF;
			position[3]=0.8f;
			gradient_colors[4]=0xFFFFFFFF;
			position[4]=1.0f;

			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					gradient_colors,position, Shader.TileMode.CLAMP); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);
			progressPaint.setStrokeCap(Paint.Cap.BUTT);
			//第一个60度，从136--196
			canvas.drawArc(arcBounds, (float) startAngle, 60,false, progressPaint);

			//第二个150度，从196-346
			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					new int[] { -1,-1}, null, Shader.TileMode.MIRROR); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);
			progressPaint.setStrokeCap(Paint.Cap.BUTT);
			canvas.drawArc(arcBounds, 196,150,false, progressPaint);

			//从346度开始的最后一段
			gradient_colors[0]=0x99FFFFFF;
			position[0]=0.0f;
			gradient_colors[1]=0x99FFFFFF;
			position[1]=0.4f;
			gradient_colors[2]=0xFFFFFFFF;
			position[2]=0.6f;
			gradient_colors[3]=0x99FFFFFF;
			position[3]=0.8f;
			gradient_colors[4]=0x99FFFFFF;
			position[4]=1.0f;

			gradient = new LinearGradient(center.x - radius, center.y - radius,
					center.x + radius, center.y + radius,
					gradient_colors,position, Shader.TileMode.CLAMP); // 一个材质,打造线性梯度沿着一条线。
			progressPaint.setShader(gradient);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);
			// Sweeps 12.1 plus the excess over 210, so a currentAngle of 230 draws 32.1 degrees
			// from 346.
			canvas.drawArc(arcBounds, (float) 346,12.1f+(this.currentAngle-210),false, progressPaint);

		}
		highlightPaint.setStrokeWidth(highlightStrokeWidth);

		// 文本区域的边界
		int wrapRadius = radius * 8 / 10;
		textBounds = new RectF(center.x - wrapRadius, center.y - wrapRadius, center.x + wrapRadius, center.y + wrapRadius);

		canvas.save();
		canvas.rotate(-110, center.x, center.y);// 旋转画布
		canvas.restore();
	}


	//计算目标角度
	private float calculateTargetAngle() {
		// Walks the bands in order, adding 50.04 degrees for each band whose end lies below
		// endValue, then a partial share for the band that holds it, and stops there; equality
		// counts as inside, and a value past every band gives items.size() * 50.04.
		ArrayList<ItemModel> items = dataModel.getItems();
		//当前结束值
		int endValue = dataModel.getEndValue();
		//角度集合每个区间的角度和
		float temp = 0;
		for (int i = 0; i < items.size(); i++) {
			//若当前结束值大于该区间的结束值，累加整个区间的角度
			if (endValue > items.get(i).getEndValue()) {
				temp += segmentCount * degreesPerUnit;
			} else {
				//当前结束值相对区间开始值的偏移
				int m = endValue - items.get(i).getStartValue();
				//每一等份的数据量
				float n = (items.get(i).getEndValue() - items.get(i).getStartValue()) / (float) segmentCount;
				// Band 0 to 60 with endValue 45: m = 45 and n = 10, so this adds 4.5 * 8.34 =
				// 37.53, and the remainder step below adds 0 for these numbers.
				temp += (float) m / n * degreesPerUnit;
				//求余数
				if (m % n != 0) {
					temp += (float) (int) ((int) (m - m / n * n) / n * degreesPerUnit);
				}
				break;
			}
		}
		return temp;
	}

	//绘制数值文本
	private void drawValueText(Canvas canvas) {
		// Draws text, or "0" when text is null, at 70 sp, shifted left by two thirds of its width,
		// then the percent bitmap to its right.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		// 测量从文本绘制.
		Rect bounds = new Rect();
		String message = text;
		// 设置字体大小.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70,
				getResources().getDisplayMetrics()));
		textPaint.setColor(Color.WHITE);
		// bounds is still empty here, so it adds 0; with a 10 px textSize, center.y 150 and radius
		// 100, baselineY = 10 + 150 - 36 = 124, and the text is drawn at y 186.
		float baselineY = textSize + (center.y - textBounds.height() / 2 * 0.45f + bounds.height());

		if (message == null) {
			textPaint.getTextBounds("0", 0, 1, bounds);
			canvas.drawText("0", (center.x - (int) (bounds.width() / 1.5)), 1.5f * baselineY, textPaint);
		} else {
			textPaint.getTextBounds(message, 0, message.length(), bounds);
			// 画文字
			canvas.drawText(message, center.x - (int) (bounds.width() / 1.5), 1.5f * baselineY, textPaint);
		}
		// After releaseBitmaps this is null, so the percent sign is no longer drawn.
		if (percentBitmap != null && !percentBitmap.isRecycled()) {
			shadowPaint.setColor(Color.WHITE);
			shadowPaint.setMaskFilter(null);
			// 画百分号
			canvas.drawBitmap(percentBitmap, center.x + bounds.width() / 2, 1.5f * baselineY - bounds.height() / 2, shadowPaint);
		}
	}

	/**
	 * invalidate belongs on the UI thread, so calls from any other thread go through
	 * postInvalidate.
	 */
	private void refreshView() {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	//绘制
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgressArc(canvas);

		// The arc is drawn every time, but the text only when there is no model yet or the model
		// has at least one item.
		if (dataModel == null) {
			drawValueText(canvas);
		} else if (dataModel != null && dataModel.getItems() != null && dataModel.getItems().size() != 0) {
			drawValueText(canvas);
		}
	}

	//在第一次布局／或者大小变化时候调用
	//w新尺寸的宽， h新尺寸的高.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// radius comes from the diameter given to setPendingSize, not from w or h; outerRadius is
		// width / 2 * 3 / 10, 60 for a width of 400.
		radius = diameter / 2;//半径
		outerRadius = width / 2 * 3 / 10;
		center.set(width / 2 + 1.7f, height / 2 - 0.8f);

		// The delayed runnable reads the animator field when it runs, so it starts whichever
		// animator was built most recently.
		if (dataModel != null && dataModel.getItems() != null && dataModel.getItems().size() != 0) {
			text = String.valueOf(dataModel.getStartValue());
			targetAngle = calculateTargetAngle();
			ArcState startState = new ArcState();
			int startDataValue = dataModel.getStartValue();
			// Runs from 1 degree and startValue up to targetAngle and endValue over one second,
			// after a one-second delay; until then the text shows startValue.
			startState.setStartAngle(1.0f);
			startState.setStartValue(startDataValue);
			ArcState endState = new ArcState();
			int endDataValue = dataModel.getEndValue();
			endState.setEndAngle(targetAngle);
			endState.setEndValue(endDataValue);
			animator = ValueAnimator.ofObject(new ArcEvaluator(), startState, endState);
			animator.setDuration(1000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ArcState updateArcState = (ArcState) animation.getAnimatedValue();
					ShadowCircleView.this.currentAngle = updateArcState.getCurrentAngle();
					ShadowCircleView.this.text = String.valueOf(updateArcState.getCurrentValue());
					refreshView();
				}

			});
			//延迟显示       延迟时长        执行器
			postDelayed(new Runnable() {
				@Override
				public void run() {
					animator.start();
				}
			}, 1000);
		}

	}

	/**
	 * radius is derived from this diameter in onSizeChanged, so call this before layout; the
	 * height is only stored.
	 */
	public void setPendingSize(int width, int height) {
		this.diameter = width;
		this.pendingHeight = height;
	}

	/**
	 * Reruns the size logic with the last known width and height, so a model set after layout
	 * still animates; before layout both are 0.
	 */
	public void setDataModel(ShadowDataModel dataModel) {
		this.dataModel = dataModel;
		onSizeChanged(width, height, 0, 0);
		refreshView();
	}

	private Bitmap getShadowPercentBitmap() {
		if (cachedBitmap == null) {
			cachedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shadow_percnet_suffix);
		}
		return cachedBitmap;
	}

	/**
	 * Both fields point to the same decoded bitmap, so recycling it and clearing both stops
	 * drawValueText from drawing the percent sign.
	 */
	public void releaseBitmaps() {
		if (percentBitmap != null) {
			percentBitmap.recycle();
			percentBitmap = null;
		}

		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	//自定义估值器
	private class ArcEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startState, Object endState) {
			ArcState arcState = new ArcState();
			ArcState start = (ArcState) startState;
			ArcState end = (ArcState) endState;
			float startAngle = start.getStartAngle();
			float currentAngle = startAngle + (end.getEndAngle() - startAngle) * fraction;
			arcState.setCurrentAngle(currentAngle);
			float startValue = start.getStartValue();
			int currentValue = (int) (startValue + (end.getEndValue() - startValue) * fraction);
			arcState.setCurrentValue(currentValue);
			return arcState;
		}
	}

}
