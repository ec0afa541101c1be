/*
 * A TextView that reapplies the TitleTypeface after every setText, so text set from XML or from
 * code uses that typeface.
 */
package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyleto.nboost.boost.util.TitleTypeface;

public class ThinTextView extends TextView {

	public ThinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThinTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Runs after the text is stored, on each change.
		setTypeface(TitleTypeface.getInstance().getTypeface());
	}

}
