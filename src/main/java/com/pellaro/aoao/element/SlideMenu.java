/*
 * A HorizontalScrollView whose single child row holds the menu and then the main screen: scroll x
 * 0 shows the menu, and scroll x equal to the menu width shows the main screen. onMeasure sizes
 * the two panes, the first layout sets the starting scroll, and a released drag snaps to the
 * nearer side. On each touch down the views under the finger are searched for a TouchHandler,
 * which sees the gesture first and, while it claims it, keeps the menu from scrolling.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.pellaro.aoao.GValue;
import com.pellaro.aoao.contrler.SlideMenuUI;

/**
 * The home screen's side menu: a horizontal scroll of the menu (three quarters of the screen
 * wide) and the main screen, which is what shows when the menu is closed. A drag opens or closes
 * it, except where a TouchHandler inside takes the gesture for itself.
 */
public class SlideMenu extends HorizontalScrollView {

	/** A view inside the menu that may take a gesture instead of the menu. */
	public interface TouchHandler {
		boolean isTouchIntercepted(MotionEvent ev);
		void doTouchEvent(MotionEvent ev);
	}

	public boolean hasInit = false;
	public SlideMenuUI menuUI;
	/**
	 * Set by openMenu and closeMenu; it also decides where the first layout scrolls to.
	 */
	private boolean menuOpen = false;
	/**
	 * Set on the first layout, so later layouts keep the current scroll position.
	 */
	private boolean placed = false;
	/**
	 * The TouchHandler found on the last ACTION_DOWN; it is null when none was hit or once the
	 * handler stops claiming the gesture.
	 */
	private View touchHandlerView;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private int getMenuWidth() {
		return GValue.getSW(0.75);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup row = (ViewGroup) getChildAt(0);
		// Both pane widths are set before the scroll view measures, so the row is the menu width
		// plus this view's own width.
		row.getChildAt(0).getLayoutParams().width = getMenuWidth();
		row.getChildAt(1).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!placed) {
			placed = true;
			scrollTo(menuOpen ? 0 : getMenuWidth(), 0);
		}
	}

	public boolean isMainScreenShowing() {
		return !menuOpen;
	}

	public void openMenu() {
		menuOpen = true;
		smoothScrollTo(0, 0);
		if (menuUI != null)
			menuUI.onOpenMenu(this);
	}

	public void closeMenu() {
		menuOpen = false;
		smoothScrollTo(getMenuWidth(), 0);
		if (menuUI != null)
			menuUI.onCloseMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchHandlerView = findTouchHandler(this, ev.getRawX(), ev.getRawY());
		}
		if (touchHandlerView != null) {
			int[] at = new int[2];
			touchHandlerView.getLocationOnScreen(at);
			MotionEvent local = MotionEvent.obtain(ev);
			// A copy of the event in the handler's coordinates (raw screen position minus the
			// handler's screen position); it is recycled once the handler has seen it.
			local.setLocation(ev.getRawX() - at[0], ev.getRawY() - at[1]);
			TouchHandler handler = (TouchHandler) touchHandlerView;
			boolean intercepted = handler.isTouchIntercepted(local);
			handler.doTouchEvent(local);
			local.recycle();
			if (intercepted) {
				return super.dispatchTouchEvent(ev);
			}
			// The handler no longer claims the gesture, so this and later events go to the scroll
			// view as usual.
			touchHandlerView = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children get the touch unless a scroll starts, and the menu never intercepts while a
		// TouchHandler holds the gesture.
		return touchHandlerView == null && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes the events while the handler holds the gesture, so the menu does not scroll
		// under it.
		if (touchHandlerView != null)
			return true;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snaps to the nearer side. With a menu 600 px wide, releasing at scroll x 250 opens
			// the menu, and releasing at 300 closes it.
			if (getScrollX() < getMenuWidth() / 2)
				openMenu();
			else
				closeMenu();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private View findTouchHandler(View view, float rawX, float rawY) {
		if (view.getVisibility() != VISIBLE)
			return null;
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// A view that doesn't contain the touch point is skipped together with its whole subtree.
		if (!new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()).contains((int) rawX, (int) rawY))
			return null;
		if (view instanceof TouchHandler)
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched from last to first, so the one drawn on top wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = findTouchHandler(group.getChildAt(i), rawX, rawY);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
