/*
 * WheelView.setCurrentItem calls this after each real change.
 */
package com.pellaro.aoao.element.wheelView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
