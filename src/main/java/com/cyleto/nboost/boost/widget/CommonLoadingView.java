package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.nboost.boost.util.TitleTypeface;
import com.cyleto.nboost.boost.util.ViewUtils;
import com.stranger.twoboost.R;

public class CommonLoadingView extends LinearLayout {
	private Context context;
	private ImageView loadingImage;
	private TextView loadingInfo;
	/**
	 * Turns the image 30 degrees every 500 ms by reposting message 0 to itself. The loop runs
	 * until hide() or the view's detach removes the pending message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingImage.setVisibility(View.INVISIBLE);
				loadingImage.animate().rotationBy(30).setDuration(10);
				loadingImage.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			default:
				break;
			}
		};
	};

	public CommonLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater.from(this.context).inflate(R.layout.common_loading, this);

		loadingImage = (ImageView) findViewById(R.id.loading_image);
		loadingInfo = (TextView) findViewById(R.id.loading_info);

		loadingInfo.setTypeface(TitleTypeface.getInstance().getTypeface());

		loadingImage.setImageResource(R.drawable.big_loading_02);
		// The loop starts in the constructor, before the view is attached.
		handler.sendEmptyMessage(0);
	}


	/**
	 * Does nothing if the view is already GONE. If it was made GONE some other way, message 0
	 * keeps being reposted until the view is detached.
	 */
	public void hide() {
		if (!isHidden()) {
			setVisibility(View.GONE);
			loadingImage.clearAnimation();
			
			handler.removeMessages(0);
		}
	}
	
	public boolean isHidden() {
		return getVisibility() == View.GONE;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewUtils.setHardwareLayerIfNoHwAccel(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewUtils.setLayerNone(this);
		handler.removeMessages(0);
	}
}
