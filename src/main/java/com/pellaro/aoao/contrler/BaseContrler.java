/*
 * Base class for screen controllers, which hold a root frame, an optional camera frame and an
 * input frame that subclasses look up. View lookups are scoped to mainFrm once it is set, so
 * subclasses assign mainFrm before looking up its children. show and hide switch mainFrm's
 * visibility, the animated variants wrap them, and attribute access is delegated to MainActivity.
 */
package com.pellaro.aoao.contrler;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.element.InputFrameView;

public class BaseContrler
{

	protected MainActivity mainActivity;
	protected View cameraFrm;
	protected InputFrameView inputFrameView;
	protected View mainFrm;

	public BaseContrler(MainActivity mainAct)
	{
		mainActivity = mainAct;
	}

	/**
	 * Before mainFrm is assigned, the lookup falls back to the whole activity; after that it only
	 * finds views inside mainFrm.
	 */
	protected View findViewById(int id)
	{
		if (mainFrm != null)
		{
			return mainFrm.findViewById(id);
		}
		return mainActivity.findViewById(id);
	}

	protected String getAttr(String key)
	{
		return mainActivity.getAttr(key);
	}

	protected void setAttr(String key, String value)
	{
		mainActivity.setAttr(key, value);
	}

	public InputFrameView getInputer()
	{
		return inputFrameView;
	}

	/**
	 * Sets the camera frame's height from GValue.getSW(); it does nothing when a subclass never
	 * assigned a camera frame.
	 */
	public void refreshCameraFrmHeight()
	{
		if (cameraFrm != null)
		{
			ViewGroup.LayoutParams lp = cameraFrm.getLayoutParams();
			lp.height = GValue.getSW();
			cameraFrm.setLayoutParams(lp);
		}
	}
	
	/**
	 * Returns true for every controller that does not override it.
	 */
	public boolean onBackKey()
	{
		return true;
	}

	/**
	 * Requires mainFrm to be set; the camera frame is resized before the frame becomes visible.
	 */
	public void show()
	{
		refreshCameraFrmHeight();
		mainFrm.setVisibility(View.VISIBLE);
	}

	public void showByAni()
	{
		show();
		mainFrm.setAnimation(AnimationUtils.loadAnimation(this.mainActivity, R.anim.main_contrler_in));
	}

	/**
	 * Also needs inputFrameView to be set; it clears the typed text and dismisses the keyboard
	 * each time the screen is hidden.
	 */
	public void hide()
	{
		mainFrm.setVisibility(View.GONE);
		inputFrameView.clearInputText();
		mainActivity.hideKeyboard();
	}

	public void hideByAni()
	{
		// The animation is attached before hide sets GONE, so the exit animation is applied to the
		// frame as it disappears.
		mainFrm.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.main_contrler_out));
		hide();
	}

	public void btnVoice()
	{
		MainActivity.btnVoice();
	}

}
