package com.pellaro.aoao.element.wheelView.adapter;

import android.view.View;
import android.view.ViewGroup;

/** The items of a WheelView. */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
