/*
 * Fills a LineBreakLayout with one button per comma-separated tag; each button is inflated from
 * the given layout resource and optionally shares one click listener.
 */
package com.pellaro.aoao.element;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class TagListView {
	
	private LineBreakLayout breakLayout;	//标签容器
	private int tagRes;
	private Activity activity;
	private View.OnClickListener clickListener;
	 
	
	/**
	 * 
	 * @param breakLayout  标签容器
	 * @param activity
	 * @param tagRes	标签布局
	 * @param clickListener 标签点击监听，可为null
	 */
	public TagListView(LineBreakLayout breakLayout, Activity activity, int tagRes, View.OnClickListener clickListener){
		this.tagRes = tagRes;
		this.activity = activity;
		this.breakLayout = breakLayout;
		this.clickListener = clickListener;
	}
	/**
	 * Old buttons are removed first, so a null or empty string leaves the container empty.
	 * String.split drops trailing empty pieces but keeps inner ones, so "a,,b" yields an empty
	 * middle button. tagRes must inflate to a Button for the cast.
	 */
	public void refreshTags(String tags_str){
		breakLayout.removeAllViews();
		if(TextUtils.isEmpty(tags_str))	return;
		String[] tags = tags_str.split(",");
		for(String tag : tags){
			Button tag_btn = (Button) LayoutInflater.from(activity).inflate(tagRes, null);
			tag_btn.setText(tag);
			if(clickListener != null)
				tag_btn.setOnClickListener(clickListener);
			breakLayout.addView(tag_btn);
		}
	}
	public void setVisibility(int isShow){
		breakLayout.setVisibility(isShow);
	}
}
