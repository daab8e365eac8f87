/*
 * Turns raw touch events on a view into click, double-click and long-press callbacks on an
 * OnTouchListener, using one Timer for the delays. The owner forwards each MotionEvent to
 * dispatchTouchEvent. isPressing, isLongPressing and clickCount are shared between that call and
 * the timer tasks, and the delayed callbacks run on the Timer's thread rather than the UI thread.
 */
package com.pellaro.aoao.element;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class TouchHandler{
	
	private static final String TAG = "DM_TouchHandler";
	//点击事件侦测参数
	private int clickCount;									//点击次数
	private long firstClickTime;							//第一次点击时间
	private int CLICK_DELAY = 300;							//两次点击的触发时间
	private static final int MOVE_OFFSET = 10;
	private float mLastMotionX;
	private float mLastMotionY;
	private Timer cleanClickTimer = new Timer();
	private OnTouchListener listener;
	private boolean isPressing = false;
	private boolean isLongPressing = false;
	private TimerTask longPressTask;
	
	
	public TouchHandler(OnTouchListener listener){
		this.listener = listener;
	}
	public void dispatchTouchEvent(MotionEvent e, final View view){
		final float y = e.getY();
		final float x = e.getX();
		if(e.getAction() == MotionEvent.ACTION_UP)
		{
			isPressing = false;
			if(longPressTask != null)
				longPressTask.cancel();
			// A release that ends a long press is not counted as a click.
			if(isLongPressing){
				isLongPressing = false;	
				listener.onLongPressFinish(view, false);
			}else{
				// After a first release, a task runs 350 ms later and reports a click only if no
				// second release has come and the finger is up. A second release within 300 ms of
				// the first reports a double click. Releases at 0 and 320 ms give neither, because
				// the count is reset before the pending task runs.
				clickCount++;
				if( clickCount == 1){
					firstClickTime = System.currentTimeMillis();		//启动第一次按键抬起后的计数时间
					cleanClickTimer.schedule(new TimerTask() {			//用来清点击次数
						@Override
						public void run() {
							if(clickCount == 1){
								if( !isPressing ){
									listener.onClick(view);
								}
							}
							clickCount = 0;
							firstClickTime = 0;
						}
					}, CLICK_DELAY+50);
				}else if( clickCount ==2 ){
					
					long secondClickTime = System.currentTimeMillis();//记录第2次触发时间
					if(secondClickTime - firstClickTime <= CLICK_DELAY){   //双击事件
						listener.onDoubleClick(view);
					}
					clickCount = 0;										   // 将clickCount置0
					firstClickTime = 0;
				}
				
			}
		}
		
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			isPressing = true;
			mLastMotionY = y;
			mLastMotionX = x;
			// Long press starts 400 ms after touch-down if the finger is still down; lifting the
			// finger cancels it.
			cleanClickTimer.schedule(longPressTask = new TimerTask() {
				@Override
				public void run() {
					if( isPressing && !isLongPressing ){
						isLongPressing = true;
						listener.onLongPressStart(view);
					}
				}
			}, CLICK_DELAY+100);
		}
		if(e.getAction() == MotionEvent.ACTION_CANCEL)	//取消
		{
			// A cancel before the long press starts clears isPressing, so the pending task does
			// nothing. During a long press, a cancel ends it only when the listener reports the
			// point as outside.
			if(!isLongPressing){
				isPressing = false;
			}else{
				//侦测是否移出去了。
				if( this.listener.isOutSide(x, y)){
					isPressing = false;
					isLongPressing = false;
					listener.onLongPressFinish(view, true);
				}
			}
		}
	}
	
	public interface OnTouchListener{
		public void onLongPressStart(View view);
		public void onLongPressFinish(View view, boolean isCancel);
		public void onClick(View view);
		public void onDoubleClick(View view);
		public boolean isOutSide(float x, float y);
	}
}
