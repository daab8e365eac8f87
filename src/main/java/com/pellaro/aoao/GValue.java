package com.pellaro.aoao;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes in pixels and the size of the round buttons on the top banners.
 */
public class GValue {

	public static int getSW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getSW(double ratio) {
		return (int) (getSW() * ratio);
	}

	public static int getSH() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * A banner button is a square of an eighth of the screen width, kept off the screen edge
	 * on its own side.
	 */
	public static void setBannerBtnLps(View btn, boolean isLeft) {
		ViewGroup.LayoutParams lp = btn.getLayoutParams();
		lp.width = lp.height = getSW(0.125);
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			if (isLeft) {
				mlp.leftMargin = getSW(0.02);
			} else {
				mlp.rightMargin = getSW(0.02);
			}
		}
		btn.setLayoutParams(lp);
	}
}
