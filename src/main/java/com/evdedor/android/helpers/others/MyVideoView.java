/*
 * A VideoView that stretches its measured height by the ratio of available width to natural width,
 * then shifts its layout up by half the extra height so the video stays vertically centred.
 */
package com.evdedor.android.helpers.others;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView{
	
	/**
	 * Offsets set in onMeasure and added to every edge in layout.
	 */
	private int leftAdjustment ;
	private int topAdjustment ;    

	@TargetApi(21)
	public MyVideoView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@TargetApi(21)
	public MyVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
		// Passing 0 as defStyleRes uses the four-argument super constructor, which needs API 21.
		super(context, attrs, defStyle, 0);
	}

	@TargetApi(21)
	public MyVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(final Context context) {
		super(context);
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int iw = getMeasuredWidth();
		final int ih = getMeasuredHeight();
		final int width = getDefaultSize(0, widthMeasureSpec);
		final int height = getDefaultSize(0, heightMeasureSpec);
		leftAdjustment = 0;
		topAdjustment = 0;

		// adjust size
		final int newHeight = (int) (1f * width / iw * height);
		setMeasuredDimension(width, newHeight);

		topAdjustment = - (newHeight - height) / 2;
		leftAdjustment = 0;
	}

	@Override
	public void layout(final int l, final int t, final int r, final int b) {
		super.layout(l + leftAdjustment, t + topAdjustment, r + leftAdjustment, b + topAdjustment);
	}
}
