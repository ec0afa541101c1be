/*
 * Gives a button a solid rounded-rectangle background in backColor, rebuilt from scratch whenever
 * setBackColor or setRadius changes a value. Until set, backColor is 0, which is fully
 * transparent, and radius 0 gives square corners.
 */
package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class StyleButton extends Button {
	private ShapeDrawable backgroundDrawable;
	private int backColor;
	private int radius = 0;
	/**
	 * Shared by every StyleButton. An empty state array matches any view state, so the shape shows
	 * whether or not the button is pressed.
	 */
	public static int[] pressedState = new int[0];
	public static int[] focusedState = new int[0];

	public StyleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	public StyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public StyleButton(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER);

		updateBackground();
	}

	private void updateBackground() {
		// Eight values: an x and a y radius for each of the four corners.
		float[] outerR = new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius };
		StateListDrawable stateListDrawable = new StateListDrawable();
		backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		backgroundDrawable.getPaint().setColor(backColor);

		stateListDrawable.addState(StyleButton.pressedState, backgroundDrawable);
		this.setBackgroundDrawable(stateListDrawable);
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
		this.updateBackground();
	}

	public void setRadius(int r) {
		this.radius = r;
		this.updateBackground();
	}
}
