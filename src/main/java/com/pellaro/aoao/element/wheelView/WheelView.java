/*
 * Nothing scrolls visually: showItems rebuilds the children on each change, one equal-height row
 * for each position from currentItem - visibleItems/2 to currentItem + visibleItems/2. Blank views
 * stand in past either end, and the current row is tinted. The wheel takes every touch; on release
 * the drag distance, or the tapped row, becomes a step count for setCurrentItem, which clamps it
 * and tells the listeners.
 */
package com.pellaro.aoao.element.wheelView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pellaro.aoao.element.wheelView.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows the current item between its neighbours, visibleItems rows in all. Dragging
 * up or down, or tapping a neighbour, moves the choice; the listeners hear of every change.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter adapter;
	/**
	 * An even count shows one more row: 4 gives half = 2, rows current-2 to current+2, five in
	 * all.
	 */
	private int visibleItems = 3;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// A new adapter restarts at item 0 without calling the listeners.
		currentItem = 0;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Only a change of item in a wheel with items reaches the listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		// Out-of-range indexes are clamped: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	private void showItems() {
		removeAllViews();
		if (adapter == null)
			return;
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item;
			if (i < 0 || i >= adapter.getItemsCount()) {
				item = new View(getContext());
			} else {
				item = adapter.getItem(i, null, this);
				item.setBackgroundColor(i == currentItem ? 0xFFFFE0E6 : Color.TRANSPARENT);
			}
			// A height of 0 with weight 1 shares the wheel's height equally among the rows.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every gesture keeps it for the wheel, so item views get no touches.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float rowHeight = getHeight() / (float) Math.max(1, visibleItems);
			// An upward drag is positive and moves to later items; with rows 50 px high, a 120 px
			// drag rounds to 2 steps.
			int steps = Math.round((downY - ev.getY()) / rowHeight);
			if (steps == 0) {
				// A drag under half a row counts as a tap on a row. With 3 rows 50 px high, a tap
				// at y 120 hits row 2, one step below the centre row 1.
				steps = (int) (ev.getY() / rowHeight) - visibleItems / 2;
			}
			setCurrentItem(currentItem + steps);
			return true;
		}
		return true;
	}
}
