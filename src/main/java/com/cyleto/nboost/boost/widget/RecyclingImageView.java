/*
 * When RecycleConfig is enabled, tells each RecyclableDrawable, including those nested in a
 * LayerDrawable, whether this view shows it. A new drawable is marked displayed and the replaced
 * one not. Detaching sets the drawable to null, so the last drawable is released too.
 */
package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyleto.nboost.boost.util.RecycleConfig;

public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (RecycleConfig.isEnabled()) {
			setImageDrawable(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (RecycleConfig.isEnabled()) {
			// Read before super.setImageDrawable, after which getDrawable returns the new
			// drawable.
			Drawable previousDrawable = getDrawable();
			super.setImageDrawable(drawable);

			setDrawableRecycling(drawable, true);
			setDrawableRecycling(previousDrawable, false);
		} else {

			super.setImageDrawable(drawable);
		}
	}

	private static void setDrawableRecycling(Drawable drawable,
			boolean recycling) {
		if (drawable instanceof RecyclableDrawable)
			((RecyclableDrawable) drawable).setIsDisplayed(recycling);
		else if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			// Recurses, so layers nested at any depth are flagged as well.
			for (int i = 0, c = ld.getNumberOfLayers(); i < c; i++)
				setDrawableRecycling(ld.getDrawable(i), recycling);

		}

	}

}
