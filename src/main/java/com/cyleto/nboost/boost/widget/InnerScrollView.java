/*
 * A ScrollView meant to sit inside parentScrollView. On a press it stops the parent from
 * intercepting touches, so drags scroll this view. It hands touches back to the parent on release,
 * or when a drag pushes past its top or bottom edge. With parentScrollView null it behaves as a
 * plain ScrollView, so the caller must set the field.
 */
package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {

	public ScrollView parentScrollView;
	private int lastTouchY;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getScrollRange() {
		int scrollRange = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			scrollRange = Math.max(0, child.getHeight() - getHeight());
		}
		return scrollRange;
	}

	private void setParentScrollState(boolean isScrollable) {
		parentScrollView.requestDisallowInterceptTouchEvent(!isScrollable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (parentScrollView == null) {
			ret = super.onInterceptTouchEvent(ev);

		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchY = (int) ev.getY();
			setParentScrollState(false);
			ret = super.onInterceptTouchEvent(ev);

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			setParentScrollState(true);
			ret = super.onInterceptTouchEvent(ev);

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			ret = super.onInterceptTouchEvent(ev);

		} else {
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		View child = getChildAt(0);

		if (parentScrollView != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Largest scroll offset; e.g. a 1000 px child in a 400 px view gives 600.
			int childHeight = child.getMeasuredHeight() - getMeasuredHeight();
			int top = getScrollY();
			int currentY = (int) event.getY();
			// A finger moving down scrolls toward the top; a finger moving up scrolls toward the
			// bottom.
			if (lastTouchY < currentY) {
				if (top <= 0) {
					// already at the top: let the parent scroll
					setParentScrollState(true);
					// Returns false without calling super, so this view does not scroll for this
					// event and lastTouchY stays unchanged.
					return ret;
				} else {
					setParentScrollState(false);
				}

			} else if (lastTouchY > currentY) {
				if (top >= childHeight) {
					// already at the bottom: let the parent scroll
					setParentScrollState(true);
					return ret;
				} else {
					setParentScrollState(false);
				}
			}
			lastTouchY = currentY;
		}
		ret = super.onTouchEvent(event);
		return ret;
	}

}
