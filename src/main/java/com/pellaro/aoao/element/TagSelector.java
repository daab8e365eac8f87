/*
 * Lets the user toggle tags in a LineBreakLayout, with a cap on how many may be selected and an
 * optional button for creating a custom tag. getContentView must run first: it merges the user's
 * current tags into the preset list, stores the selection as a comma-wrapped string and adds one
 * button per tag. Clicks update that string after asking the optional onTagClickListener.
 * getResultStr reads the selection back in list order.
 */
package com.pellaro.aoao.element;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.myapi.DmCallback;

import java.util.ArrayList;
import java.util.List;

public class TagSelector {
	
	private LineBreakLayout breakLayout;	//标签容器
	private BaseActivity activity;
	
	/**
	 * Kept wrapped in commas, e.g. ",a,b,", so a lookup of ",tag," matches whole tags and not
	 * substrings.
	 */
	private String myTagStr;								//我的标签字符串
	private List<String> tags = new ArrayList<String>();	//原始标签列表
	private int maxTagNum = 3;								//最大标签个数
	private String createTagStr = "创建我的标签";				//创建标签的标签
	private boolean createAble = false;						//是否允许创建标签
	
	
	public TagSelector(BaseActivity activity, String[] mTags){
		for(String tag: mTags){
			tags.add(tag);
		}
		this.activity = activity;
	}
	
	public void setCreateAble(){
		this.createAble = true;
	}
	
	
	public interface onTagClickListener{
		public boolean onSelect(String newTag);
		public boolean onCancel(String cancelTag);
	}
	onTagClickListener clickListener = null;
	public void setOnTagClickListener(onTagClickListener clickListener){
		this.clickListener = clickListener;
	}
	public View getContentView(String myTagStr){
		View contentView = LayoutInflater.from(activity).inflate(R.layout.el_tagslist_layout, null);
		breakLayout = (LineBreakLayout) contentView.findViewById(R.id.myInfoTags);
		this.myTagStr = myTagStr;
		if(!TextUtils.isEmpty(this.myTagStr)){
			String[] tSplit = this.myTagStr.split(",");
			for(String t: tSplit){
				boolean isExist = false;
				for(String tag: tags){
					if(t.equals(tag)){
						isExist = true;
						break;
					}
				}
				// Tags missing from the presets are inserted at the front one by one, so they
				// appear reversed: "x,y" with presets [a,b] gives [y,x,a,b].
				if(!isExist) tags.add(0, t);
			}
			this.myTagStr = "," + this.myTagStr + ",";
		} else {
			this.myTagStr = ",";
		}
		
		//创建标签的标签
		if(createAble) addTag(createTagStr, -1);
		
		for(int i = 0; i < tags.size(); i++){
			String str = tags.get(i);
			addTag(str, -1);
		}
		return contentView;
	}
	/**
	 * 加tag
	 * @param str	标签名
	 * @param index	标签插入位置
	 */
	private void addTag(String str, int index) {
		Button tag = (Button) LayoutInflater.from(activity).inflate(R.layout.el_tags, null);
		tag.setText(str);
		tag.setTag(str);
		
		if(myTagStr.indexOf("," + str + ",") >= 0){		//根据标签是否在我的标签串中，判定是否应该设置为选中
			tag.setBackgroundResource(R.drawable.el_tag_btn_on);
		}
		if(createTagStr.equals(str)){
			tag.setBackgroundResource(R.drawable.el_tag_btn_create);
		}
		
		tag.setOnClickListener(onTagClick);
		if( index < 0 ){
			breakLayout.addView(tag);
		}
		else {
			breakLayout.addView(tag, index);
		}
	}
	public void setMaxTagNum(int maxNum){
		this.maxTagNum = maxNum;
	}
	private View.OnClickListener onTagClick = new View.OnClickListener() {
		@Override
		public void onClick(final View tag) {
			BaseActivity.btnVoice();
			// The create button prompts for a name. A non-null answer is appended to tags, and its
			// button is placed at index 1, right after the create button, unselected.
			if(createTagStr.equals(tag.getTag().toString())){
				activity.prompt("自定义标签", null, new DmCallback() {
					@Override
					public void onSucc(Object description) {
						if(description != null ) {
							String newTag = description.toString();
							tags.add(newTag);
							addTag(newTag, 1);
						}
					}
				});
				
			} else {
				String str = "," + tag.getTag().toString() + ",";
				if(myTagStr.indexOf(str) >= 0){	//标签原来是选中的，现要求取消
					// The listener receives the comma-wrapped form and can veto by returning
					// false; with no listener the change is accepted.
					if(clickListener == null || clickListener.onCancel(str)){
						tag.setBackgroundResource(R.drawable.el_tag_btn_off);
						myTagStr = myTagStr.replace(str, ",");
					}
				} else {
					if(clickListener == null || clickListener.onSelect(str)){
						// onSelect runs before the cap check. split drops the trailing empty piece
						// but keeps the leading one, so with maxTagNum 3 ",a,b," counts 3 and a
						// third tag is allowed, while ",a,b,c," counts 4 and is refused. A cap of
						// 0 or less disables the check.
						if(maxTagNum > 0 && myTagStr.split(",").length > maxTagNum){
							activity.alert("标签太多啦", "请选择最适合你的3个标签~", null);
						}else {
							tag.setBackgroundResource(R.drawable.el_tag_btn_on);
							myTagStr += tag.getTag().toString() + ",";
						}
					}
				}
			}
		}
	};

	
	/**
	 * Returns the selected tags in list order, joined by commas, or an empty string when none are
	 * selected.
	 */
	public String getResultStr(){
		String result = "";
		for(String t: tags){
			if(myTagStr.indexOf("," + t + ",") >= 0){
				result += t + ",";
			}
		}
		if(result.length() > 0) result = result.substring(0, result.length() - 1);
		return result;
		
	}
}
