package com.pellaro.aoao.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The chat list: it hands its touches to the listener (the pull-down drop above it) and, when
 * the drop is pulled far enough, shows progressBar and asks the listener for earlier messages
 * once, until onLoadMoreFinish.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onTouchEvent(MotionEvent ev);
		void onLoadMore();
	}

	public View progressBar;
	private IXListViewListener listener;
	private boolean isLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null)
			listener.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public void isHeaderMaxHeight() {
		if (isLoading || listener == null)
			return;
		isLoading = true;
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	public void onLoadMoreFinish() {
		isLoading = false;
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
}
