/*
 * Builds the content view for a rating dialog about one user and then submits the note, score and
 * action for that user. The widgets and the score live in static fields, so getCmmCntView must run
 * before doYrqlScore, and the most recently built view is the one read. Tag buttons come from the
 * user's own tags, topped up to five from a default list, and act as a single-choice set that
 * copies the chosen tag into the note box.
 */
package com.pellaro.aoao.element;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class YrqlScorer {

	private static EditText winYrqlIfKeepEditTxt;
	private static LineBreakLayout winYrqlTagsList;
	private static ColoredRatingBar ratingBar;
	private static String myScore = null;

	public static View getCmmCntView(Activity activity, JsonUser user,
			String ifKeepTxt, boolean showScore) {
		// Cleared for each new view, so a rating bar that is never touched submits a null score.
		myScore = null;
		View cntView = LayoutInflater.from(activity).inflate(
				R.layout.win_yrql_ask_if_keep, null);
		// 学友头像
		ImageView yrqlTx = (ImageView) cntView
				.findViewById(R.id.winYrqlIfKeepTx);
		ImageUtil.displayImage(yrqlTx, user);

		// 提示文字
		TextView winYrqlIfKeepTxt = (TextView) cntView
				.findViewById(R.id.winYrqlIfKeepTxt);
		winYrqlIfKeepTxt.setText(ifKeepTxt);

		// 小纸条输入框
		winYrqlIfKeepEditTxt = (EditText) cntView
				.findViewById(R.id.winYrqlIfKeepEditTxt);

		// 标签列表
		winYrqlTagsList = (LineBreakLayout) cntView
				.findViewById(R.id.winYrqlTagsList);

		// 评分条
		ratingBar = (ColoredRatingBar) cntView
				.findViewById(R.id.winYrqlIfKeepRatingBar);
		ratingBar
				.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(ColoredRatingBar ratingBar,
							float rating, boolean fromUser) {
						// The score is double the star rating as text, e.g. 3.5 stars becomes
						// "7.0".
						myScore = (rating * 2) + "";
					}
				});

		// 初始化标签
		initCmmTagsList(activity, user);

		// With showScore false the section holding the question is hidden, while the tags and the
		// note box stay.
		if (!showScore) {
			cntView.findViewById(R.id.winYrqlIfKeepAskCnt).setVisibility(
					View.GONE);
		}
		return cntView;
	}

	/**
	 * 提交评分与标签
	 */
	public static void doYrqlScore(JsonUser user, String action) {
		String tmpStr = winYrqlIfKeepEditTxt.getText().toString();
		// An empty note is sent as null, like an untouched score.
		if (TextUtils.isEmpty(tmpStr)) {
			tmpStr = null;
		}
		YrqlApi.doYrqlScore(user.getUserId(), myScore, tmpStr, action, null);
	}

	private static String[] defaultMaleTags = { "超好聊", "声音好听", "就是逗逼", "脑洞大开的人",
			"被他融化了", "有才华", "成熟", "颜值爆表", "很有品位", "选他绝不后悔", "运动型男", "大男孩", "帅!", "幽默",
			"温文尔雅", "没耐心", "帅大叔", "磨叽", "有钱任性", "傲娇", "无聊" };
	private static String[] defaultFemalTags = { "超好聊", "声音好听", "就是逗逼", "善解人意",
			"颜值爆表", "选她绝不后悔", "女神", "可爱", "温柔", "率真", "超有性格", "孩子气", "萌妹子", "御姐",
			"傲娇", "忘不了你了", "心已被俘虏", "脑洞大开的人" };

	/** 初始化默认评论列表 */
	private static void initCmmTagsList(Activity activity, JsonUser user) {
		// Tags arrive comma-separated; text from the last "x" on is removed when "x" is not the
		// first character, e.g. "幽默x3" gives "幽默"; btnStr holds ",a,b," so a whole name can be
		// matched, and each raw entry is counted in tagList even when its button is a duplicate.
		String userTags = user.getYrqlTags();
		if (userTags == null) {
			userTags = "";
		}
		List<String> tagList = new ArrayList<String>();
		StringBuilder btnStr = new StringBuilder(",");
		if (!TextUtils.isEmpty(userTags)) {
			for (String tmpTag : userTags.split(",")) {
				tagList.add(tmpTag);
				// 去掉标签末尾的 "x" 计数部分
				int xIndex = tmpTag.lastIndexOf("x");
				String tmpTag2 = xIndex > 0 ? tmpTag.substring(0, xIndex) : tmpTag;
				if (btnStr.indexOf("," + tmpTag2 + ",") < 0) {
					addCmmTag(activity, tmpTag2);
					btnStr.append(tmpTag2).append(",");
				}
			}
		}
		// Fewer than five tags are filled from defaults: male tags when the current user is
		// female, otherwise female tags; at most len random draws from a range that shrinks by one
		// each step, and repeats are skipped, so fewer than five tags can remain.
		if (tagList.size() < 5) {
			String[] tags = UserApi.getMyInfo().isFemale() ? defaultMaleTags
					: defaultFemalTags;
			Random random = new Random();
			int len = tags.length;
			for (int i = 0; tagList.size() < 5 && i < len; i++) {
				int r = random.nextInt(len - i);
				String tmpTag = tags[r];
				if (btnStr.indexOf("," + tmpTag + ",") < 0) {
					addCmmTag(activity, tmpTag);
					tagList.add(tmpTag);
					btnStr.append(tmpTag).append(",");
				}
			}
		}
	}

	/**
	 * One tag is selected at a time: the old one is switched off; clicking it again clears the
	 * note and the selection, while another tag is highlighted and its text put in the note.
	 */
	private static View.OnClickListener onTagClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity.btnVoice();
			if (tagOnSelect != null) {
				tagOnSelect.setBackgroundResource(R.drawable.el_tag_btn_off);
			}
			if (tagOnSelect == v) {
				winYrqlIfKeepEditTxt.setText(null);
				tagOnSelect = null;
			} else {
				tagOnSelect = v;
				tagOnSelect.setBackgroundResource(R.drawable.el_tag_btn_on);
				winYrqlIfKeepEditTxt.setText(v.getTag().toString());
			}

		}
	};

	private static View tagOnSelect;

	/** 为评论列表添加一个评论 */
	private static void addCmmTag(Activity activity, String tagName) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		Button tagBtn = (Button) inflater.inflate(R.layout.el_tags, null);
		tagBtn.setText(tagName);
		// The name is kept as the view's tag so the click listener can copy it into the note box.
		tagBtn.setTag(tagName);
		tagBtn.setBackgroundResource(R.drawable.el_tag_btn_off);
		tagBtn.setOnClickListener(onTagClick);
		winYrqlTagsList.addView(tagBtn);
	}
}
