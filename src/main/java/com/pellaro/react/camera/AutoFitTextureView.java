/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest size of that
 * ratio that fits inside the space its parent offers.
 */
package com.pellaro.react.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

	/**
	 * Both stay 0 until setAspectRatio is called; while either is 0, the view takes the full
	 * offered size.
	 */
	private int mRatioWidth = 0;
	private int mRatioHeight = 0;

	public AutoFitTextureView(Context context) {
		this(context, null);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(int width, int height) {
		// Zero is allowed and turns off the ratio fitting.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		mRatioWidth = width;
		mRatioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (this.mRatioWidth == 0 || this.mRatioHeight == 0) {
			setMeasuredDimension(width, height);
		} else {
			// E.g. ratio 4:3 in 1080x1920: 1920*4/3 = 2560 is more than 1080, so width stays 1080
			// and height becomes 1080*3/4 = 810. Integer division truncates any remainder.
			if (width < height * this.mRatioWidth / this.mRatioHeight) {
				setMeasuredDimension(width, width * this.mRatioHeight/ this.mRatioWidth);
			} else {
				setMeasuredDimension(height * this.mRatioWidth / this.mRatioHeight, height);
			}
		}
	}
	
}
