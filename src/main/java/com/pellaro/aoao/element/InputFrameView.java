/*
 * Shows a ViewFlipper that switches between an image (camera) page and a text page, with an
 * EditText and camera buttons on top. Horizontal swipes reported through doTouchEvent call Flip,
 * which asks the optional FlipperListener, animates the flipper, then toggles currentMode through
 * shitfCurrentMode. Every successful flip toggles the mode, whichever way it goes. The click
 * handlers use cameraView without a null check, so setCameraView is expected before user input.
 * Camera-only mode turns off interception, swiping and flipping.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;

public class InputFrameView extends FrameLayout implements SlideMenu.TouchHandler {
	
	/**
	 * Returning false from either method vetoes the flip, so neither the page nor currentMode
	 * changes.
	 */
	public interface FlipperListener{
		public boolean onShowNext();
		public boolean onShowPrevious();
	}
	
	private CameraView cameraView;
	private EditText editText;
	private ViewFlipper flipper;
	private Context context;
	/**
	 * The X and Y values are recorded only at ACTION_DOWN, so each move is measured from where the
	 * gesture started.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	/**
	 * Allows at most one Flip per gesture. It is cleared on down, up and cancel.
	 */
	private boolean isFlipping=false;
	/**
	 * Set once a swipe passes the slop, so the click that follows the gesture does not toggle the
	 * keyboard.
	 */
	private boolean isTouchMoved=false;
	private FlipperListener flipperListener;
	/**
	 * Holds either "img" or "txt". shitfCurrentMode flips it and isTextMode reads it.
	 */
	private String currentMode="img";
	private boolean lockTouchFlip=false;
	private boolean isCameraOnly=false;
	/**
	 * When non-null, shitfCurrentMode leaves the text color alone.
	 */
	private Integer editTextColor=null;
	private String hint="发送文字消息";
	private boolean lockEditText=false;
	
	public InputFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view lets the findViewById calls below find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.el_input_frame_view, this, true);
		this.context=context;
		flipper=(ViewFlipper)findViewById(R.id.inputFrmFlipper);
		editText=(EditText)findViewById(R.id.inputFrmEditText);
		mTouchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The frame click focuses the camera and toggles the keyboard only for a tap that
				// did not swipe while the edit text is unlocked.
				if (!isTouchMoved&&!lockEditText){
					cameraView.AutoFocus();
					toggleSoftInput();
				}
			}
		});
		
		View btnView=findViewById(R.id.inputFrmShiftCamera);
		GValue.setBannerBtnLps(btnView, true);
		btnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isTextMode()){
					shiftCamera(v);
				}
			}
		});
		
		btnView=findViewById(R.id.inputFrmBtnFliter);
		GValue.setBannerBtnLps(btnView, true);
		btnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isTextMode()){
					MainActivity.btnVoice();
					String fliterName=cameraView.nextFilter();
					if(fliterName!=null){
						MainActivity.mainActivity.showTips(fliterName);
					}
				}
			}
		});
	}
	
	public View getFliterBtn(){
		return findViewById(R.id.inputFrmBtnFliter);
	}
	
	public View getShiftCameraBtn(){
		return findViewById(R.id.inputFrmShiftCamera);
	}
	
	public InputFrameView(Context context) {
		super(context);

	}
	
	public void setCameraView(CameraView cameraView,boolean isCameraOnly){
		this.cameraView=cameraView;
		this.isCameraOnly=isCameraOnly;
		
		// Camera-only forces image mode and white text, because flipping will never change them
		// later.
		if(this.isCameraOnly){
			currentMode="img";
			editText.setTextColor(Color.WHITE);
		}
	}
	
	public void setTopLeftBtn(int imgSrc,OnClickListener clickListener){
		ImageView btn=(ImageView)findViewById(R.id.inputFrmTopBtnLeft);
		btn.setVisibility(View.VISIBLE);
		btn.setImageResource(imgSrc);
		btn.setOnClickListener(clickListener);
		GValue.setBannerBtnLps(btn, true);
	}
	
	// Only touches within the top screen-width area (current or at touch down) are intercepted
	@Override
	public boolean isTouchIntercepted(MotionEvent ev) {
		boolean ret=false;
		if(!isCameraOnly){
			final float y=ev.getY();
			// With a band height of 1080 from GValue.getSW(), a drag that starts at y=900 and
			// moves to y=1300 is still intercepted, because the down position is inside the band.
			if(y<GValue.getSW()||mLastMotionY<GValue.getSW()){
				ret=true;
			}
		}
		return ret;
	}
	
	@Override
	public void doTouchEvent(MotionEvent ev) {
		if(!isCameraOnly){
			final int action=ev.getAction();
			final float x=ev.getX();
			final float y=ev.getY();
			switch(action){
			case MotionEvent.ACTION_DOWN:{
				mLastMotionX=x;
				mLastMotionY=y;
				isTouchMoved=false;
				isFlipping=false;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if(!lockTouchFlip){
					// With a slop of 16, a down at x=100 and a move to x=80 gives xDiff 20 > 16.
					// Since x < mLastMotionX, this calls Flip(true), which shows the next page.
					final int xDiff=(int)Math.abs(x-mLastMotionX);
					final boolean xMoved=xDiff>mTouchSlop;
					if(xMoved){
						isTouchMoved=true;
						if(isTouchIntercepted(ev)){
							if(!isFlipping){
								isFlipping=true;
								if(x<mLastMotionX){
									Flip(true);
								}else{
									Flip(false);
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isFlipping=false;
				break;
			}
		}
	}
	
	public void Flip(boolean isLeft){
		if(!isCameraOnly){
			if(isLeft){
				// A null listener lets every flip through.
				if(flipperListener==null||flipperListener.onShowNext()){
					flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
					flipper.showNext();
					shitfCurrentMode();
				}
			}else{
				if(flipperListener==null||flipperListener.onShowPrevious()){
					flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
					flipper.showPrevious();
					shitfCurrentMode();
				}
			}
		}
	}
	
	public void shiftCamera(View shiftButton){
		MainActivity.voice(MainActivity.myVoice.btnVoice);
		cameraView.shiftCarmera();
	}
	
	public boolean isTextMode(){
		return currentMode.equals("txt");
	}
	
	public void lockEditTextColor(int color){
		editTextColor=color;
		editText.setTextColor(editTextColor);
	}
	
	public void lockTouchFlip(){
		lockTouchFlip=true;
	}
	
	public void unlockTouchFlip(){
		lockTouchFlip=false;
	}
	
	/**
	 * The default color comes back only at the next mode shift, not here.
	 */
	public void unLockEditTextColor(){
		editTextColor=null;
	}
	
	public void setHint(String hint){
		this.hint=hint;
	}
	
	public void shitfCurrentMode(){
		// Entering image mode clears the hint and refocuses the camera. Entering text mode shows
		// the stored hint, which setHint changes only for later shifts.
		currentMode="img".equals(currentMode)?"txt":"img";
		if("img".equals(currentMode)){
			editText.setHint(null);
			if(cameraView!=null){
				cameraView.AutoFocus();
			}
		}else{
			editText.setHint(hint);
		}
		if(editTextColor==null){
			// Image mode uses white text and text mode uses dark grey.
			editText.setTextColor("img".equals(currentMode)?Color.WHITE:Color.DKGRAY);
		}
	}
	
	public void toImageMode(){
		// Flip does nothing in camera-only mode or when the listener vetoes, so the view can still
		// be in text mode after this call.
		if(isTextMode()){
			Flip(false);
		}
	}
	
	public void AutoFoucus(){
		cameraView.AutoFocus();
	}

	public EditText getEditText() {
		return editText;
	}
	
	public String getInputText(){
		return editText.getText().toString();
	}

	public void clearInputText(){
		editText.setText(null);
	}
	
	public void setText(String text){
		editText.setText(text);
	}
	
	public void setFlipperListener(FlipperListener flipperListener) {
		this.flipperListener = flipperListener;
	}

	public View getCurrView() {
		return flipper.getCurrentView();
	}
	
	public ViewFlipper getViewFlipper(){
		return flipper;
	}
	
	public void lockEditText(){
		lockEditText=true;
		// Besides disabling the field, the flag makes the frame click ignore taps.
		editText.setEnabled(false);
	}
	
	public void unLockEditText(){
		lockEditText=false;
		editText.setEnabled(true);
	}
	
	public void toggleSoftInput(){
		final InputMethodManager imm =Core.mainActivity.getInputMethodManager();
		// Focus is requested first so the keyboard attaches to this field. HIDE_NOT_ALWAYS keeps a
		// keyboard that was shown explicitly from being hidden by the toggle.
		if (!editText.isFocused()){
			editText.requestFocus();
		}
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
