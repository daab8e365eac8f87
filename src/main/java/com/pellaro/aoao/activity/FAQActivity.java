/*
 * Lists a fixed set of question-and-answer pairs and, when a question row is tapped, passes a view
 * holding that question and its answer to `alert`. The adapter shows the questions plus one
 * trailing row that holds a feedback button. That button, like the header's feedback button, goes
 * through the shared `clickListener` to the feedback agent, while the header's back view finishes
 * the activity. The agent is created in `onCreate` before any of these listeners can fire.
 */
package com.pellaro.aoao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.umeng.fb.FeedbackAgent;

public class FAQActivity extends BaseActivity{

	private ListView faqListView;
	public FeedbackAgent ufeedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		// The agent must be set before any feedback button is tapped, since `clickListener` calls
		// `startFeedbackActivity` on this field without a null check.
		ufeedbackAgent = new FeedbackAgent(this);
        ufeedbackAgent.sync();

		faqListView = (ListView) findViewById(R.id.faqListView);
		findViewById(R.id.faqBackView).setOnClickListener(clickListener);
		findViewById(R.id.myInfoFeedBack).setOnClickListener(clickListener);
		// Declared final so the anonymous item listener can capture it and forward clicks to the
		// adapter's own `onItemClick`.
		final MyAdapter adapter = new MyAdapter();
		faqListView.setAdapter(adapter);

		faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				adapter.onItemClick(parent, view, pos, id);
			}
		});
	}

	private class MyAdapter extends BaseAdapter{
		/**
		 * Each entry is {question, answer}: index 0 is shown in the list row, and index 1 only
		 * appears in the detail view built on tap.
		 */
		private final String list[][] = {
				{
					"如何修改自己的卡片？",
					"在一日情侣卡片界面，点击右上角“我的卡片”按钮，即可进入修改发布自己的卡片。"
				},
				{
					"如何让更多人喜欢我？",
					"卡片是别人对你的第一印象，因此设置一张有趣的卡片可以让更多人喜欢你！另外多登陆APP可以让自己的卡片排到前列，更多人看到，就更有机会被喜欢啦！"
				},
				{
					"怎么知道有人喜欢我了？",
					"如果有人喜欢你，主界面的一日情侣“心形按钮”会变为红色。点击进入就能看到喜欢你的人（Ta的卡片会排在首位，并且头像旁边会有“喜欢你”的提示）。"
				},
				{
					"有时看到“心形按钮”变红色了，点进去没有喜欢我的人？",
					"如果在你进入一日情侣卡片界面点击喜欢她之前，她已经匹配到了喜欢的人，那么你就看不到她了。缘分不能等，等等就过了~"
				},
				{
					"24小时后，一日情侣好友还能联系吗？",
					"24小时截止时，页面会给你弹窗提示是否加对方为永久好友。如果双方同意，那就可以一直联系咯。"
				},
				{
					"24小时后，没加为永久好友，那还能找到ta吗？",
					"对方只要还有登陆APP，是还可以在一日情侣卡片翻到对方的。"
				},
				{
					"如何查看一日情侣的头像解锁进度和剩余时间？",
					"在聊天框点击情侣好友的头像，即可看到你与该好友的剩余聊天时间和头像解锁进度。"
				},
				{
					"如何快速看到情侣好友清晰头像和个人资料？",
					"匹配成为一日情侣好友后，即可开启趣味而又甜蜜的情侣任务。完成任务就可以快速解锁对方头像以及星座、年龄等个人信息。"
				},
				{
					"如何修改自己的个人资料，包括头像、昵称等？",
					"在主界面点击左上角“三横按钮”，点击自己的头像即可进入个人资料界面进行修改。"
				},
				{
					"如何删除别人对自己写的消极评价？",
					"点击自己头像进入个人资料页面，选择别人对自己写的评价，可进行隐藏/显示操作"
				},
				{
					"哪位情侣好友会显示在主界面“最佳恋人”栏目里？",
					"聊天最多的一日情侣好友会显示在“最佳恋人”栏。"
				},
				{
					"主页里，红色和黑色的好友名字有什么区别？",
					"红色的名字代表是一日情侣好友，黑色的名字代表永久好友。"
				},
				{
					"如果发现对方是个怪蜀黍，可以删除对方吗？",
					"可以。在聊天框点击对方头像，进入对方的个人信息页面，选择“移除好友”即可。"
				},
				{
					"每天能匹配多少个一日情侣好友？",
					"没有数量限制。但如果你已经匹配到了一日情侣好友，你的卡片被别人翻到的概率就会变小！"
				},
				{
					"在体验过程中遇到问题怎么办？",
					"点击左上角“三横按钮“，进入“用户反馈”界面即可将问题发送给研发。您也可以加入官方交流群（QQ123456789），即时在线咨询问题，与研发MM亲密互动哦！"
				}
		};

		@Override
		public int getCount() {
			// One row more than there are questions: with 15 pairs the count is 16, so positions 0
			// to 14 are questions and position 15 is the feedback button row.
			return list.length+1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// `convertView` is never reused and a fresh row is inflated each time, so a recycled
			// button row can't show up where a question belongs.
			if(position < list.length){
				view = View.inflate(FAQActivity.this, R.layout.faq_list_item, null);
				TextView tv_item = (TextView) view.findViewById(R.id.faqText);
				tv_item.setText(list[position][0]);
			}else{
				view = View.inflate(FAQActivity.this, R.layout.faq_list_item_btn, null);
				view.findViewById(R.id.myInfoFeedBack2).setOnClickListener(clickListener);
			}
			return view;
		}

		@Override
		public Object getItem(int position) {
			// The list stores no item objects, and click handling indexes `list` by position
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// A tap on the trailing button row (pos equal to `list.length`) is ignored here,
			// because that row's button has its own listener.
			if(pos<list.length){
				Core.btnVoice();
				View cntView = View.inflate(FAQActivity.this, R.layout.faq_list_item_cnt, null);
				((TextView)cntView.findViewById(R.id.faqTextTitle)).setText(list[pos][0]);
				((TextView)cntView.findViewById(R.id.faqTextCnt)).setText(list[pos][1]);
				alert(cntView);				
			}
		}
		
	}

	/**
	 * As a field initializer it exists before `onCreate` registers it, and it serves the back
	 * view, the header feedback button and the button in the last list row.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.faqBackView: {
					finish();
					break;
				}
				case R.id.myInfoFeedBack:
				case R.id.myInfoFeedBack2: {
					Core.btnVoice();
					ufeedbackAgent.startFeedbackActivity();
					break;
				}
			}
		}
	};

}
