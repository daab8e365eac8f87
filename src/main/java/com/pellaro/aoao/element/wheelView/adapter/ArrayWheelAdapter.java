/*
 * Passing 0, 0 makes each item a centred plain TextView holding the text; the count and the texts
 * come straight from the array.
 */
package com.pellaro.aoao.element.wheelView.adapter;

import android.content.Context;

/** Wheel items from an array, shown as their toString. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, 0, 0);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
