package com.pellaro.aoao.element.wheelView.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items that are texts: each is the item layout (or a plain TextView when the layout is
 * 0) with the text put in its TextView itemTextResource (or in the root when that is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	private int itemResource;
	private int itemTextResource;
	private int textSize = 16;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (itemResource == 0) {
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				view = textView;
			} else {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			}
		}
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		text.setTextSize(textSize);
		return view;
	}
}
