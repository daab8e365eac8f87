/*
 * Shows one user's profile: the signed-in user's own, another listed user's, or the sender of the
 * yrql controller's current message. The owner can edit it field by field. onCreate picks the
 * source from the intent's "src" and "userId" extras, then fills every row, hiding other users'
 * fields behind unlock hints according to an unlock step. Most editors open a confirm dialog with
 * a picker and compare the choice with the stored value. Only when it differs do they mask the
 * screen, send a userId/field pair through UserApi.updateUserInfo and, on success, update both
 * model and view on the UI thread. Pickers write their pending choice into scratch fields that the
 * dialog's confirm handler reads back.
 */
package com.pellaro.aoao.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.contrler.YrqlContrler;
import com.pellaro.aoao.element.ColoredRatingBar;
import com.pellaro.aoao.element.LineBreakLayout;
import com.pellaro.aoao.element.TagListView;
import com.pellaro.aoao.element.TagSelector;
import com.pellaro.aoao.element.wheelView.CityData;
import com.pellaro.aoao.element.wheelView.OnWheelChangedListener;
import com.pellaro.aoao.element.wheelView.WheelView;
import com.pellaro.aoao.element.wheelView.adapter.AbstractWheelTextAdapter;
import com.pellaro.aoao.element.wheelView.adapter.ArrayWheelAdapter;
import com.pellaro.aoao.json.InterfaceUser;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.DreamApi;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.utils.ImageUtil;

import java.io.File;

public class MyInfoActivity extends BaseActivity{
	
	/**
	 * Editable profile model; it stays null when the screen is opened with any src other than
	 * "main", which locks every gated section and hides the delete button.
	 */
	private JsonUser user;
	/**
	 * What every display call reads: the same object as user on the "main" path, the yrql
	 * controller's current message otherwise.
	 */
	private InterfaceUser iuser;
	/**
	 * True only when the requested userId equals UserApi.dreamUsrId; the editors are only reached
	 * for the owner.
	 */
	private boolean isMe;
	/**
	 * Pending "province,city" text built by the city wheels and read by the city dialog's confirm
	 * handler.
	 */
	private String cityTxt;
	
	private ImageView myTx;
	private TextView myInfoCity,myInfoName,myInfoCostellaion,myTxHdTxt,myInfoScore;
	private TagListView myInfoTagsList;
	private TextView myInfoFoodHint,myInfoSportHint,myInfoFootprintHint,	myInfoYrqlTagHint;
	private Button myInfoDeleteUsr,myInfoMyYrqlCard;
	private TextView myInfoPro,myInfoAge;
	private ColoredRatingBar myInfoRatingBar;
	
	private TagListView myInfoSportTagList,myInfoFoodTagList,myInfoFootprintTagList,myInfoYrqlTagList;
	
 
	/**
	 * Age choices "14" through "49", built once on first use by getAgeWheelView and shared by all
	 * instances.
	 */
	private static String[] AGES;
	
	/**
	 * Option lists shown by the pickers below; a constellation or profession entry is sent to the
	 * server verbatim, and a stored value missing from its list cannot be preselected.
	 */
	private final static String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座",
		"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座","水瓶座", "双鱼座"};
	private final static String[] TAGS = {"逗你开心", "资深吃货", "疯狂旅行", "大白/暖男", "讲故事的人", 
		"为你唱歌", "陪你失眠", "哄你入睡", "温柔声线", "女汉子", "免费出气沙包","音乐推荐",
		"电影推荐", "治愈失恋","吐槽名嘴","叫起床服务","交换秘密"
	};
	private final static String[] SPORTS = {"游泳", "跑步", "单车", "瑜伽", "篮球", "足球", 
		"滑板","桌球","羽毛球","网球","舞蹈","健身房","爬山","郊游","暴走","逛街"
	};
	private final static String[] FOODLIKES = {"火锅", "寿司", "韩国烤肉", "烤串", "港式早茶", "粤式甜品" , "北方面食"
		,"麻辣烫","生鱼片","泰国菜","东北菜","川菜","粤菜","湘菜","意大利面","披萨","星巴克","巧克力","冰激凌"
	};
	private final static String[] FOOTPRINTS = {"北京", "桂林", "成都", "三亚", "丽江", "大理","香格里拉","九寨沟",
		"张家界","乌镇","西藏","鼓浪屿","西湖","台湾","日本","北海道","巴厘岛","普吉岛","塞班岛","济州岛",
		"韩国","新加坡","马来西亚","菲律宾","印度","希腊","埃及","法国","英国","美国"
	};
	private final static String PROFESSIONS[] = {"学生", "互联网/IT", "媒体/公关/广告",
		"金融", "法律", "咨询", "文化/艺术", "影视/娱乐",
		"教育/科研", "房地产/建筑", "医药/健康", "能源/环保", "其他"
	};
	
	
	/**
	 * Highlighted button in the constellation dialog, kept as a field so the click listener can
	 * move the highlight and the confirm handler can read its tag.
	 */
	private Button myConstellationBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infor);
		
		myTx=(ImageView) findViewById(R.id.myTx);
		myTx.getLayoutParams().height=GValue.getSW();
		myInfoCity=(TextView) findViewById(R.id.myInfoCity);
		myInfoName=(TextView) findViewById(R.id.myInfoName);
		myInfoCostellaion=(TextView) findViewById(R.id.myInfoCostellaion);
		myTxHdTxt=(TextView) findViewById(R.id.myTxHdTxt);
		myInfoScore=(TextView) findViewById(R.id.myInfoScore);
		myInfoPro=(TextView) findViewById(R.id.myInfoPro);
		myInfoAge=(TextView) findViewById(R.id.myInfoAge);
		myInfoFoodHint=(TextView) findViewById(R.id.myInfoFoodHint);
		myInfoSportHint=(TextView) findViewById(R.id.myInfoSportHint);
		myInfoFootprintHint=(TextView) findViewById(R.id.myInfoFootprintHint);
		myInfoYrqlTagHint=(TextView) findViewById(R.id.myInfoYrqlTagHint);
		myInfoDeleteUsr=(Button) findViewById(R.id.myInfoDeleteUsr);
		myInfoMyYrqlCard=(Button) findViewById(R.id.myInfoMyYrqlCard);
		myInfoMyYrqlCard.setOnClickListener(clickListener);
		// The main tag list opens the tag editor when tapped; the yrql tag list below gets a null
		// listener.
		myInfoTagsList=new TagListView(
				(LineBreakLayout) findViewById(R.id.myInfoTags), this, R.layout.el_tags_inline_green,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMyTagsWin();
					}
				});
		myInfoSportTagList=new TagListView(
				(LineBreakLayout) findViewById(R.id.myInfoSport), this, R.layout.el_tags_inline_blue,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMySportTags();
					}
				});
		myInfoFoodTagList=new TagListView(
				(LineBreakLayout) findViewById(R.id.myInfoFood), this, R.layout.el_tags_inline_red,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMyFoodTags();
					}
				});
		myInfoFootprintTagList=new TagListView(
				(LineBreakLayout) findViewById(R.id.myInfoFootprint), this, R.layout.el_tags_inline_orange,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMyFootPrintTags();
					}
				});
		myInfoYrqlTagList=new TagListView(
				(LineBreakLayout) findViewById(R.id.myInfoYrqlTag), this, R.layout.el_tags_inline_green,null);
		myInfoRatingBar=(ColoredRatingBar) findViewById(R.id.myInfoRatingBar);
		
		
		// how far the couple tasks have unlocked this profile; 10 shows everything
		int unlockStep=10;
		Intent intent=getIntent();
		// Only src "main" looks up a user by id; any other src shows the yrql controller's current
		// message and leaves user null.
		String src=intent.getStringExtra("src");
		if("main".equals(src)){
			String uId=intent.getStringExtra("userId");
			// The "main" path expects a userId extra, since it is compared directly.
			if(uId.equals(UserApi.dreamUsrId)){
				isMe=true;
				user=UserApi.myInfo;
			}else{
				isMe=false;
				// Other users come from UsrBtnAdapter; only a yrql partner with non-null yrqlInfo
				// gets the controller's unlock step and the detail panel with time left and avatar
				// blur percent.
				user=UsrBtnAdapter.getUser(uId);
				if(user.isYrql()){
					if(MainActivity.msgContrler.yrqlInfo!=null){
						unlockStep=MainActivity.msgContrler.getUnlockStep();
						findViewById(R.id.myInfYrqlDtl).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.myInfoYrqlTimeLeft)).setText(user.getYrqlTimeLeftStr());
						((TextView)findViewById(R.id.myInfoYrqlTxBlur)).setText(user.getTxImageBlurPercent()+"%");
						TextView tx=(TextView)findViewById(R.id.myInfoLikeMeTag);
						tx.setVisibility(View.VISIBLE);
						tx.setText("一日情侣");
					}
				}
			}
			iuser=user;
		}else{
			isMe=false;
			iuser=MainActivity.yrqlContrler.currentMsg;
			if(MainActivity.yrqlContrler.currentMsg.isLikeMe())findViewById(R.id.myInfoLikeMeTag).setVisibility(View.VISIBLE);
		}
		((TextView)findViewById(R.id.myInfoTitle)).setText((isMe)?"我的详细信息":iuser.getUserName()+"的详细信息");
		
		// Deletion needs a model and someone else's profile, so the click handler can rely on user
		// being non-null.
		if(isMe || user==null)myInfoDeleteUsr.setVisibility(View.GONE);
		else myInfoDeleteUsr.setOnClickListener(clickListener);
		
		if(isMe)myInfoMyYrqlCard.setVisibility(View.VISIBLE);
		else myInfoMyYrqlCard.setVisibility(View.GONE);

		findViewById(R.id.myInfYrqlDtl_1).getLayoutParams().width=GValue.getSW(0.5);
		
		myInfoName.setText(iuser.getUserName());
		myInfoCity.setText(iuser.getCity());
		
		// Each gate also needs user. Step above 1 shows constellation and age, above 2 profession,
		// above 3 sport and food, above 4 footprint, above 5 yrql tags. For example step 3 shows
		// constellation, age and profession while all four tag sections show their locked hints;
		// the default 10 shows everything.
		if(user!=null && unlockStep>1){
			myInfoCostellaion.setText(iuser.getConstellation());
			// An age of 0 or less leaves the age text as the layout sets it.
			if(iuser.getAge()>0)myInfoAge.setText(iuser.getAge()+"");
		}else{
			myInfoCostellaion.setTextColor(Color.parseColor("#999999"));
			myInfoCostellaion.setText("情侣任务1解锁");
			myInfoAge.setTextColor(Color.parseColor("#999999"));
			myInfoAge.setText("情侣任务1解锁");
		}
		if(user!=null && unlockStep>2){
			myInfoPro.setText(iuser.getProfession());
		}else{
			myInfoPro.setTextColor(Color.parseColor("#999999"));
			myInfoPro.setText("情侣任务2解锁");
		}
		
		boolean shouldUnlockNext= (user!=null && unlockStep>3) ;
		// Empty sport, food and footprint values are swapped for a placeholder so an unlocked
		// empty section still shows a tag; yrql tags are passed raw and so can reach the empty
		// branch of refreshTagListStatus.
		refreshTagListStatus(myInfoSportTagList, TextUtils.isEmpty(iuser.getSportLike()) ? "未填写" : iuser.getSportLike(),
				myInfoSportHint, shouldUnlockNext, "情侣任务3解锁");
		
		refreshTagListStatus(myInfoFoodTagList, TextUtils.isEmpty(iuser.getFoodLike()) ? "未填写" : iuser.getFoodLike(),
				myInfoFoodHint, shouldUnlockNext, "情侣任务3解锁");

		shouldUnlockNext= (user!=null && unlockStep>4) ;
		refreshTagListStatus(myInfoFootprintTagList, TextUtils.isEmpty(iuser.getFootprint()) ? "未填写" : iuser.getFootprint(),
				myInfoFootprintHint, shouldUnlockNext, "情侣任务4解锁");

		shouldUnlockNext= (user!=null && unlockStep>5) ;
		Log.e("DM_TMP",iuser.getYrqlTags()+"");
		refreshTagListStatus(myInfoYrqlTagList, iuser.getYrqlTags(),
				myInfoYrqlTagHint, shouldUnlockNext, "情侣任务5解锁");
		
		myInfoTagsList.refreshTags(TextUtils.isEmpty(iuser.getMyTags()) ? "神秘气质" : iuser.getMyTags());
		
		myInfoScore.setText(iuser.getYrqlScore()+"分");
		// Score is halved for the rating bar: a score of 7 shows 3.5.
		myInfoRatingBar.setRating((float)(iuser.getYrqlScore()*1d/2d));
		
		findViewById(R.id.myInfoAgeTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoNameTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoCityTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoProTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoConstellationTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoFoodTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoSportTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoFootprintTr).setOnClickListener(clickListener);
		

		findViewById(R.id.myInfoTagTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoYrqlTagTr).setOnClickListener(clickListener);
		findViewById(R.id.myInfoBackView).setOnClickListener(clickListener);
		// The normal avatar is drawn first; when a model exists and has no image source, an HD
		// load starts with the HD hint visible until it succeeds.
		ImageUtil.displayImage(myTx,iuser);
		if(user!=null){
			if(iuser.getImageSrc()==null){
				myTxHdTxt.setVisibility(View.VISIBLE);
				ImageUtil.displayUserTxImageHd(myTx,iuser, null,new DmCallback(){
					@Override
					public void onSucc(Object data) {
						myTxHdTxt.setVisibility(View.GONE);
					}
				});
			}
		}else myTxHdTxt.setVisibility(View.GONE);
		
		myTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVoice();
				updateTx();
			}
		});
	}
	
	/**
	 * Puts a tag section in one of three states: locked (list hidden, hint shows unlockHintStr),
	 * unlocked but empty (list hidden, hint visible with text cleared), or filled (list shown,
	 * hint hidden). hint may be null, in which case only the list is switched; showMyTagsWin
	 * relies on that.
	 */
	private void refreshTagListStatus(final TagListView tagList,final String srcStr,
			TextView hint,boolean shouldUnlockNext,String unlockHintStr){
		if(shouldUnlockNext){
			if(TextUtils.isEmpty(srcStr)){
				tagList.setVisibility(View.GONE);
				if(hint!=null){
					hint.setVisibility(View.VISIBLE);
					hint.setText(null);
				}
			}else{
				tagList.setVisibility(View.VISIBLE);
				if(hint!=null)hint.setVisibility(View.GONE);
				tagList.refreshTags(srcStr);
				// The same string is rendered again 100 ms later through a Handler on the calling
				// thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tagList.refreshTags(srcStr);
					}
				}, 100);
			}
		}else{
			tagList.setVisibility(View.GONE);
			if(hint!=null){
				hint.setVisibility(View.VISIBLE);
				hint.setText(unlockHintStr);
			}
		}
	}
	
	/**
	 * Others' avatars are not editable: yrql partners and message senders get a toast, other users
	 * nothing. For the owner: pick a file, upload it with ImageUtil.saveImage to get a URL, send
	 * that URL as txImage, then on the UI thread store it in DreamApi.myInfo and show the local
	 * file, so no download of the upload is needed.
	 */
	private void updateTx(){
		if(!isMe){
			if(user==null || user.isYrql())Toast("头像将随着聊天慢慢变清晰");
			return;
		}
		showChoosePhoto(new ChoosePhotoCallback() {
			@Override
			public void onS(final File file) {

				Mask("正上传头像...");
				
				// A failure at either step, upload or profile update, alerts and unmasks; on
				// success the mask is removed inside the UI-thread runnable.
				ImageUtil.saveImage(file, new DmCallback() {
					@Override
					public void onSucc(Object data) {
						final String txUrl=(String) data;
						UserApi.updateUserInfo(new DmCallback() {
							@Override
							public void onSucc(Object data) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DreamApi.myInfo.setTxImage(txUrl);
										myTx.setImageBitmap(ImageUtil.getBitmapFromLocal(file.getAbsolutePath()));
										Unmask();
									}
								});
							}
							@Override
							public void onError(Object data) {
								super.onError(data);
								Alert("上传图片失败");Unmask();
							}
						}, "userId",DreamApi.dreamUsrId , "txImage",txUrl);
					}
					@Override
					public void onError(Object data) {
						super.onError(data);
						Alert("上传图片失败");
						Unmask();
					}
				});
			}
			// Cancelling the picker does nothing.
			@Override
			public void onE() {}
		});
	}
	
	
	/**
	 * Shared response when a non-owner taps a locked field.
	 */
	private void showUnlockHint(){
		Toast("成为一日情侣后，开启任务，解锁资料");
	}
	
	/**
	 * Prompts with the name currently displayed; the reply's toString is sent without comparing it
	 * to the old name, so confirming an unchanged name still sends a request.
	 */
	private void showMyName(){
		if(!isMe)return;
		Prompt("我的昵称", myInfoName.getText().toString(),new DmCallback() {
			@Override
			public void onSucc(Object data) {
				Mask("正更新信息...");
				final String myName = data.toString();
				UserApi.updateUserInfo(new UpdateCallback() {
					@Override
					public void onSucc(Object data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								user.setUserName(myName);
								myInfoName.setText(myName);
								Unmask();
								clearConfirmDialog();
							}
						});
					}
				}, "userId",user.getUserId(),"userName",myName);
			}
		});
	}
	
	
	/**
	 * Template for the tag editors below: the selector is seeded with the stored string, its
	 * result is compared with it, and an equal result closes the dialog with no request. On
	 * success the model is updated first, then the list is redrawn with the placeholder in place
	 * of an empty result.
	 */
	private void showMyTagsWin(){
		if(!isMe)return;
		final TagSelector selector=new TagSelector(this, TAGS);
		Confirm(selector.getContentView(user.getMyTags()), "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String myTags=selector.getResultStr();
				if(myTags.equals(user.getMyTags())){clearConfirmDialog();return;}
				Mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback() {
					@Override
					public void onSucc(Object data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								user.setMyTags(myTags);
								refreshTagListStatus(myInfoTagsList,TextUtils.isEmpty(myTags) ? "神秘气质" : myTags,null,true,null);
								Unmask();
								clearConfirmDialog();
							}
						});
					}
				}, "userId",user.getUserId(),"myTags",myTags);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
			}
		},"我的标签");
	}
	
	/**
	 * Same flow as showMyTagsWin over FOODLIKES, sent as foodLike; non-owners get the unlock hint
	 * instead of nothing.
	 */
	private void showMyFoodTags(){
		if(!isMe)showUnlockHint();
		else{
			final TagSelector selector=new TagSelector(this, FOODLIKES);
			Confirm(selector.getContentView(user.getFoodLike()), "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String myTags=selector.getResultStr();
					if(myTags.equals(user.getFoodLike())){clearConfirmDialog();return;}
					Mask("正更新信息...");
					UserApi.updateUserInfo(new UpdateCallback() {
						@Override
						public void onSucc(Object data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									user.setFoodLike(myTags);
									refreshTagListStatus(myInfoFoodTagList,
											TextUtils.isEmpty(myTags) ? "未填写" : myTags, myInfoFoodHint, true,null);
									Unmask();
									clearConfirmDialog();
								}
							});
						}
					}, "userId",user.getUserId(),"foodLike",myTags);
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearConfirmDialog();
				}
			},"我的喜欢的食物");
		}
	}
	
	/**
	 * Sport variant of the same flow over SPORTS, sent as sportLike.
	 */
	private void showMySportTags(){
		if(!isMe)showUnlockHint();
		else{
			final TagSelector selector=new TagSelector(this, SPORTS);
			Confirm(selector.getContentView(user.getSportLike()), "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String myTags=selector.getResultStr();
					if(myTags.equals(user.getSportLike())){clearConfirmDialog();return;}
					Mask("正更新信息...");
					UserApi.updateUserInfo(new UpdateCallback() {
						@Override
						public void onSucc(Object data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									user.setSportLike(myTags);
									refreshTagListStatus(myInfoSportTagList,
											TextUtils.isEmpty(myTags) ? "未填写" : myTags, myInfoSportHint, true,null);
									Unmask();
									clearConfirmDialog();
								}
							});
						}
					}, "userId",user.getUserId(),"sportLike",myTags);
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearConfirmDialog();
				}
			},"我的喜欢的运动");
		}
	}
	
	/**
	 * Footprint variant of the same flow over FOOTPRINTS, sent as footprint.
	 */
	private void showMyFootPrintTags(){
		if(!isMe)showUnlockHint();
		else{
			final TagSelector selector=new TagSelector(this, FOOTPRINTS);
			Confirm(selector.getContentView(user.getFootprint()), "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String myTags=selector.getResultStr();
					if(myTags.equals(user.getFootprint())){clearConfirmDialog();return;}
					Mask("正更新信息...");
					UserApi.updateUserInfo(new UpdateCallback() {
						@Override
						public void onSucc(Object data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									user.setFootprint(myTags);
									refreshTagListStatus(myInfoFootprintTagList,
											TextUtils.isEmpty(myTags) ? "未填写" : myTags, myInfoFootprintHint, true,null);
									Unmask();
									clearConfirmDialog();
								}
							});
						}
					}, "userId",user.getUserId(),"footprint",myTags);
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearConfirmDialog();
				}
			},"我的足迹");
		}
	}
	
	/**
	 * One listener for every row and button, dispatched by view id. Non-owners get nothing from
	 * the name row and the unlock hint from city, age, constellation and profession; the tag rows
	 * delegate to editors that do their own owner check.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.myInfoMyYrqlCard:
				btnVoice();
				finish();
				// The activity finishes first; the yrql page switches to its own-card view only
				// when it is not already the current controller.
				if(MainActivity.currentContrler!=MainActivity.yrqlContrler){
					MainActivity.showYrqlPageMyCardOnly();
				}
				break;
			case R.id.myInfoDeleteUsr:
				// A yrql partner is removed through YrqlContrler, which finishes and returns home
				// on success; anyone else goes through deleteFriend.
				if(user.isYrql()){
					YrqlContrler.doYrqlDelete(user,MyInfoActivity.this,new DmCallback(){
						@Override
						public void onSucc(Object data) {
							finish();
							MainActivity.showHomePage();
						}
					});
				}else deleteFriend();
				break;
			case R.id.myInfoNameTr:if(isMe)showMyName();break;
			case R.id.myInfoCityTr:if(isMe)showCitySelecter();else showUnlockHint();break;
			case R.id.myInfoAgeTr:if(isMe)showAgeView();else showUnlockHint();break;
			case R.id.myInfoConstellationTr:if(isMe)showConstellation();else showUnlockHint();break;
			case R.id.myInfoProTr:if(isMe)showProfessionView();else showUnlockHint();break;
			case R.id.myInfoTagTr:showMyTagsWin();break;
			case R.id.myInfoSportTr:showMySportTags();break;
			case R.id.myInfoFoodTr:showMyFoodTags();break;
			case R.id.myInfoFootprintTr:showMyFootPrintTags();break;
			// For the owner the yrql tag row does nothing.
			case R.id.myInfoYrqlTagTr:if(!isMe)showUnlockHint();break;
			case R.id.myInfoBackView:
				btnVoice();
				finish();
				break;
				
			}
		}
	};
	
	/**
	 * Pending picker values written by the wheel listeners and read by the confirm handlers; each
	 * editor seeds its value from the model before opening, so an untouched wheel compares equal
	 * and sends nothing.
	 */
	private String profession="",age="";
	/**
	 * If the stored profession is not in PROFESSIONS the wheel shows the first entry but
	 * profession keeps the stored value, so confirming without scrolling sends nothing.
	 */
	private void showProfessionView(){
		if(!isMe)return;
		profession=user.getProfession();
		Confirm(getProfessionWheelView(), "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(profession.equals(user.getProfession())){clearConfirmDialog();return;}
				Mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback() {
					@Override
					public void onSucc(Object data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myInfoPro.setText(profession);
								user.setProfession(profession);
								Unmask();
								clearConfirmDialog();
							}
						});
					}
				}, "userId",user.getUserId(),"profession",profession);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
			}
		}, "我的职业");
	}
	/**
	 * cityTxt is set by getCityWheelView before the dialog opens and is compared with the stored
	 * city in the same "province,city" form.
	 */
	private void showCitySelecter(){
		if(!isMe)return;
		Confirm(getCityWheelView(), "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(cityTxt.equals(user.getCity())){clearConfirmDialog();return;}
				Mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback() {
					@Override
					public void onSucc(Object data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myInfoCity.setText(cityTxt);
								user.setCity(cityTxt);
								Unmask();
								clearConfirmDialog();
							}
						});
					}
				}, "userId",user.getUserId(),"city",cityTxt);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
			}
		}, "我的城市");
	}
	private String MY_CONSTELLATION="";
	/**
	 * Builds one tag button per constellation, tagged with its name and highlighting the stored
	 * one; confirming with nothing highlighted only closes the dialog.
	 */
	private void showConstellation(){
		MY_CONSTELLATION=user.getConstellation();
		View view = LayoutInflater.from(this).inflate(R.layout.activity_my_info_tags, null);
		LineBreakLayout myTags=(LineBreakLayout) view.findViewById(R.id.myInfoTags);
		for(int i=0;i<CONSTELLATIONS.length;i++){
			Button v = (Button) LayoutInflater.from(this).inflate(R.layout.el_tags, null);
			String str = CONSTELLATIONS[i];
			v.setText(str);
			v.setTag(str);
			if(MY_CONSTELLATION.equals(str)){
				myConstellationBtn=v;
				v.setBackgroundResource(R.drawable.el_tag_btn_on);
			}
			v.setOnClickListener(onConstellationClick);
			myTags.addView(v);
		}
		Confirm(view, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(myConstellationBtn!=null){
					MY_CONSTELLATION=myConstellationBtn.getTag().toString();
					if(MY_CONSTELLATION.equals(user.getConstellation())){clearConfirmDialog();return;}
					Mask("正更新信息...");
					UserApi.updateUserInfo(new UpdateCallback() {
						@Override
						public void onSucc(Object data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									user.setConstellation(MY_CONSTELLATION);
									myInfoCostellaion.setText(user.getConstellation());
									Unmask();
									clearConfirmDialog();
								}
							});
						}
					}, "userId",user.getUserId(),"constellation",MY_CONSTELLATION);
				}
				// Reached after a request is sent or when nothing is highlighted; the dialog
				// closes at once while the mask stays up for the pending request.
				clearConfirmDialog();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
			}
		}, "我的星座");
	}
	/**
	 * age holds the stored age as text, so the comparison and the parseInt on success both work on
	 * strings taken from AGES.
	 */
	private void showAgeView(){
		age=user.getAge()+"";
		Confirm(getAgeWheelView(), "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(age.equals(user.getAge()+"")){clearConfirmDialog();return;}
				Mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback() {
					@Override
					public void onSucc(Object data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								myInfoAge.setText(age);
								user.setAge(Integer.parseInt(age));
								Unmask();
								clearConfirmDialog();
							}
						});
					}
				}, "userId",user.getUserId(),"age",age);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
			}
		}, "我的年龄");
	}
	
	private View.OnClickListener onConstellationClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(myConstellationBtn!=null)myConstellationBtn.setBackgroundResource(R.drawable.el_tag_btn_off);
			myConstellationBtn=(Button) v;
			myConstellationBtn.setBackgroundResource(R.drawable.el_tag_btn_on);
		}
	};
	/**
	 * AGES[i] is the text of i+14: index 0 is "14", index 35 is "49". An age outside that range,
	 * such as 0, matches no entry, so the wheel stays on "14" while age keeps "0".
	 */
	private View getAgeWheelView(){
		if (AGES == null) {
			AGES=new String[36];
			for(int i=14;i<=49;i++){
				AGES[i-14]=i+"";
			}
		}
		View contentView=LayoutInflater.from(this).inflate(R.layout.wheel_profession_layout, null);
		WheelView wheel_profession=(WheelView) contentView.findViewById(R.id.wheel_profession);
		wheel_profession.setVisibleItems(3);
		wheel_profession.setViewAdapter(new CountryAdapter(this,AGES));
		// The listener is added before the preselection loop, so if setCurrentItem reports a
		// change, age follows the preselected entry.
		wheel_profession.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				age = AGES[wheel.getCurrentItem()];
			}
		});
		for(int i=0;i<AGES.length;i++){
			if(AGES[i].equals(user.getAge()+"")){
				wheel_profession.setCurrentItem(i);
				break;
			}
		}
		return contentView;
	}
	
	private View getProfessionWheelView(){
		View contentView=LayoutInflater.from(this).inflate(R.layout.wheel_profession_layout, null);
		WheelView wheel_profession=(WheelView) contentView.findViewById(R.id.wheel_profession);
		wheel_profession.setVisibleItems(3);
		wheel_profession.setViewAdapter(new CountryAdapter(this,PROFESSIONS));
		wheel_profession.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				profession = PROFESSIONS[wheel.getCurrentItem()];
			}
		});
		for(int i=0;i<PROFESSIONS.length;i++){
			if(PROFESSIONS[i].equals(user.getProfession())){
				wheel_profession.setCurrentItem(i);
				break;
			}
		}
		return contentView;
	}
	/**
	 * Two linked wheels: provinces from CityData.PROVINCES and, for province i, cities from
	 * CityData.CITIES[i]. Changing the province reloads the city wheel at its first entry and
	 * rebuilds cityTxt as "province,city".
	 */
	private View getCityWheelView(){
		View contentView=LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		WheelView country=(WheelView) contentView.findViewById(R.id.wheelcity_country);
		WheelView city=(WheelView) contentView.findViewById(R.id.wheelcity_city);
		String[][] cities=CityData.CITIES;
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this, CityData.PROVINCES));
		city.setVisibleItems(3);
		country.addChangingListener(new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(city, cities,newValue);
				cityTxt=CityData.PROVINCES[country.getCurrentItem()]+","+CityData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityTxt=CityData.PROVINCES[country.getCurrentItem()]+","+CityData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
			}
		});
		// Province index for the stored city, then the city index within it; cityTxt is computed
		// again at the end so it holds the shown pair even if no listener fired.
		int currentItem=CityData.indexOfProvince(user.getCity());
		updateCities(city, cities, 0); // the wheel fires no change when it stays on the first province
		country.setCurrentItem(currentItem);
		city.setCurrentItem(CityData.indexOfCity(currentItem, user.getCity()));
		cityTxt=CityData.PROVINCES[country.getCurrentItem()]+","+cities[country.getCurrentItem()][city.getCurrentItem()];
		return contentView;
	}
	/**
	 * Replaces the city wheel's adapter with the given province's cities at text size 18 and moves
	 * its selection to the first city, so an index from a longer list is not carried over.
	 */
	private void updateCities(WheelView city, String cities[][],int countryItem){
		ArrayWheelAdapter<String>adapter=new ArrayWheelAdapter<String>(this,cities[countryItem]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}
	
	/**
	 * Text adapter over a string array, shared by the age, profession and province wheels; item i
	 * shows data[i].
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter{
		private String[] data;
        protected CountryAdapter(Context context,String[] data) {
            super(context, R.layout.wheel_item_layout, 0);
            setItemTextResource(R.id.wheel_item_name);
            this.data=data;
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        @Override
        public int getItemsCount() {
            return data.length;
        }
        @Override
        protected CharSequence getItemText(int index) {
            return data[index];
        }
	}
	
	/**
	 * Asks for confirmation, then removes the friend by user id and user.getHuanXinId(). On
	 * success the activity finishes, MainActivity reloads its friend list, and only once that
	 * reload succeeds is the home page shown.
	 */
	private void deleteFriend(){
		if(isMe)return;
		if(user==null)return;
		Confirm("确定要删除该好友吗？",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearConfirmDialog();
				Mask("正在删除...");
				UserApi.deleteFriend(new DmCallback() {
					@Override
					public void onSucc(Object data) {
						Unmask();
						finish();
						MainActivity.mainActivity.refresFriendList(new DmCallback() {
							@Override
							public void onSucc(Object data) {
								MainActivity.showHomePage();
							}
						});
					}
					@Override
					public void onError(Object data) {
						Alert("删除失败");Unmask();
					}
				},user.getUserId(),user.getHuanXinId());
			}
		},null);
	}

	/** A profile update's callback: a failed update says so and takes the mask away. */
	private abstract class UpdateCallback extends DmCallback {
		@Override
		public void onError(Object data) {
			Alert("更新信息失败");Unmask();
		}
	}
	
}
