/*
 * Shows one user's profile page. It is editable when the page belongs to the signed-in user, and
 * read-only with fields revealed step by step when it belongs to someone else. The static open
 * overloads write the target into static fields (user, iuser, isMe, isLikeMe, unLockStep) and then
 * start the activity; onCreate reads those fields back, so an open call must come first. Each edit
 * opens a dialog built from a TagSelector or a WheelView and sends the new value with
 * UserApi.updateUserInfo. On success, code on the UI thread updates both the JsonUser and the
 * view, and UpdateCallback handles any failure. onSaveInstanceState writes the target as JSON, and
 * onRestoreInstanceState parses it back into the static fields.
 */
package com.pellaro.aoao.activity;

import android.app.Activity;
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

import com.pellaro.aoao.Core;
import com.pellaro.aoao.G;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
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
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlMsg;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{

	private static final String TAG = "DM_UserInfoActivity";
	/**
	 * Holds the full profile when the page is opened with a JsonUser, and null when it is opened
	 * from a JsonYrqlMsg. Every gate in onCreate and every editor requires it to be non-null.
	 * Because it is static, each open call overwrites it for whichever instance runs next.
	 */
	private static JsonUser user ;
	/**
	 * Is true only for the signed-in user's own page. Every edit dialog and the report and delete
	 * buttons branch on it.
	 */
	private static boolean isMe;
	/**
	 * Is taken from the message in open(Activity, JsonYrqlMsg) and is false on every other open
	 * path. onCreate uses it only to make the like-me tag visible.
	 */
	private static boolean isLikeMe;
	/**
	 * Is the source of the name, city, age and tags shown in onCreate. It is either the same
	 * object as user, or the message when user is null.
	 */
	private static InterfaceUser iuser;
	
	private ImageView myTx;
	private TextView myInfoCostellaion;//星座
	private TextView myInfoName; //昵称
	private TextView myInfoCity; //城市
	private TextView myInfoPro; //职业
	private TextView myInfoAge; //年龄
	private TagListView myInfoTagsList;
	private TagListView myInfoSportTagList;
	private TagListView myInfoFoodTagList;
	private TagListView myInfoFootprintTagList;
	private TagListView myInfoYrqlTagList;
	private TextView myInfoScore;
	private TextView myInfoFoodHint;
	private TextView myInfoSportHint;
	private TextView myInfoFootprintHint;
	private TextView myInfoYrqlTagHint;
	private Button myInfoDeleteUsr;
	private Button myInfoMyYrqlCard;
	private Button myInfoReportBtn;
	private ColoredRatingBar myInfoRatingBar;
	private TextView myTxHdTxt;
	
	private Button myConstellationBtn;
	
	/**
	 * Sets how far another user's profile is revealed; onCreate compares it with 1 through 5. For
	 * example, a value of 3 shows constellation and profession but leaves sport, food, footprint
	 * and rating tags locked. open(Activity, JsonUser) sets it to 100, the message open sets 100,
	 * the explicit overload sets its argument, and onCreate forces 1000 for a full user who is not
	 * in the yrql state.
	 */
	private static int unLockStep = 10;
	
	/**
	 * Lists the reasons offered in the report sheet. The chosen string is sent unchanged as the
	 * message of the REPORT score in doReport.
	 */
	private final static String[] REPORT_TAGS     = 
		new String[]{	"广告专业户",
			"发送色情内容",
			"约炮约炮约炮",
			"人身攻击",
			"骚扰型人格"
	};
	
	/**
	 * Holds the twelve zodiac names that showConstellation turns into buttons. The current choice
	 * is matched against the stored value by exact string equality.
	 */
	private final static String[] CONSTELLATIONS     = 
		new String[]{	"白羊座",
			"金牛座",
			"双子座",
			"巨蟹座",
			"狮子座",
			"处女座",
			"天秤座",
			"天蝎座",
			"射手座",
			"摩羯座",
			"水瓶座",
			"双鱼座"
	};
	
	/**
	 * Is the working value of the constellation dialog. It is loaded from the stored value when
	 * the dialog opens and replaced with the pressed button's tag on confirm. The success runnable
	 * reads it back later.
	 */
	private String MY_CONSTELLATION = "";

	/* 个人标签 */
	private final static String[] TAGS     =    new String[]{	"逗你开心",			"资深吃货", 		"疯狂旅行",		"大白/暖男", 			"讲故事的人",		"为你唱歌",
		"陪你失眠", 		"哄你入睡", 			"温柔声线",			"女汉子",			"免费出气沙包",	"音乐推荐", 		"电影推荐",				"治愈失恋",
		"吐槽名嘴",		"叫起床服务",		"交换秘密",			"你点我唱",			"为你写诗",	    "陪你看日出",		"看哥感动你",	"甜言蜜语",
		"卖萌撒娇", "素颜也很美", "解情愁",			"我有特殊技",			"浪漫主义",		"别致的温柔",		"完美主义",	"技术宅",
		"阳光宅男", "购物狂",			"相信缘分",			"靠谱女青年",		"有为青年",		"文艺大叔",			"外冷内热",	"萌版才子",
		"幻想小公举", "开心果", "大眼美女",			"呆萌酒窝",			"花痴少女", "单纯文化人",		"萌面超人",				"上帝爱笨小孩",
		"知道分子"
	};

	/* 喜欢的运动 */
	private final static String[] SPORTS     =    new String[]{	"游泳",			"跑步", 		"单车",		"瑜伽", 			"篮球",		"足球",
		"滑板", 		"桌球", 			"羽毛球",			"网球",			"舞蹈",	    "健身房", 		"爬山",				"郊游",
		"暴走",		"逛街",		"排球",			"乒乓球",			"轮滑",	    "钓鱼"
		};
	
	/* 喜欢的食物 */
	private final static String[] FOODLIKES     =    new String[]{	"火锅",			"寿司", 		"韩国烤肉",		"烤串", 			"港式早茶",		"粤式甜品",
		"北方面食", 		"麻辣烫", 			"生鱼片",			"泰国菜",			"东北菜",	    "川菜", 		"粤菜",				"湘菜",
		"意大利面",		"披萨",		"星巴克",			"巧克力",			"冰激凌",	    "传统汤包", "海鲜", 	"潮粤烧卤",
		"北京烤鸭",		"日本料理", 		"西式糕点",				"西式牛排"
		};
	
	/* 足迹 */
	private final static String[] FOOTPRINTS     =    new String[]{	"北京",			"桂林", 		"成都",		"三亚", 			"丽江",		"大理",
		"香格里拉", 		"九寨沟", 			"张家界",			"乌镇",			"西藏",	    "鼓浪屿", 		"西湖",				"黄山",
		"庐山",		"泰山",		"长白山",			"西双版纳",			"敦煌",	    "内蒙古", 		"新疆",	    	"成都",
		"哈尔滨",		"上海", 	"西安",			"香港",			"台湾", 		"日本",				"北海道",				"巴厘岛",
		"普吉岛",		"塞班岛", 			"济州岛",			"韩国", 		"新加坡",	    	"马来西亚",		"菲律宾",				"印度",
		"希腊",		"埃及",		"法国",			"英国",			"美国",	    "马尔代夫", 		"俄罗斯",	    	"北欧",
		"西班牙",		"德国", 	"中东",			"非洲",			"拉美", 		"澳洲"
		};
	
	/* 职业 */
	private final static String[] PROFESSIONS     =    new String[]{	"学生",			"互联网/IT", 		"媒体/公关/广告",		"金融", 			"法律",		"咨询",
		"文化/艺术", 		"影视/娱乐", 			"教育/科研",			"房地产/建筑",			"医药/健康",			"能源/环保",		"其他"
		};

	/* 当前选择的职业 */
	private String profession = "";
	/* 年龄 */
	private final static String[] AGES     =    new String[]{ "14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32","33","34","35","36","37","38","39","40","41","42","43","44","45","46","47","48","49"
		};
	
	/**
	 * Is the age chosen on the wheel, kept as a string. It is compared with user.getAge()+"", so
	 * confirming an unchanged wheel sends no request.
	 */
	private String age = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onRestoreInstanceState runs only after onCreate. So when the process has been recreated,
		// iuser is still null at this point and the page hands over to MainActivity instead of
		// rendering.
		if (G.getMyInfo() == null  || iuser == null ){
			Intent intent = new Intent(this, MainActivity.class );
	    	startActivity(intent);
	    	this.finish();
	    	return;
		}
		
		setContentView(R.layout.activity_user_infor);	
		
		myTx = (ImageView)findViewById(R.id.myTx);
		// Sets the avatar height from GValue.getSW() before any image is loaded into it.
		myTx.getLayoutParams().height = GValue.getSW();
		myInfoCity = (TextView) findViewById(R.id.myInfoCity);
		myInfoName = (TextView) findViewById(R.id.myInfoName);
		myInfoCostellaion = (TextView) findViewById(R.id.myInfoCostellaion);
		myTxHdTxt = (TextView) findViewById(R.id.myTxHdTxt);
		myInfoScore = (TextView) findViewById(R.id.myInfoScore);
		myInfoPro = (TextView) findViewById(R.id.myInfoPro);
		myInfoAge = (TextView) findViewById(R.id.myInfoAge);
		myInfoFoodHint = (TextView) findViewById(R.id.myInfoFoodHint);
		myInfoSportHint = (TextView) findViewById(R.id.myInfoSportHint);
		myInfoFootprintHint = (TextView) findViewById(R.id.myInfoFootprintHint);
		myInfoYrqlTagHint = (TextView) findViewById(R.id.myInfoYrqlTagHint);
		myInfoDeleteUsr = (Button) findViewById(R.id.myInfoDeleteUsr);
		myInfoMyYrqlCard = (Button) findViewById(R.id.myInfoMyYrqlCard);
		myInfoReportBtn = (Button) findViewById(R.id.myInfoReportBtn);
		
		myInfoMyYrqlCard.setOnClickListener(clickListener);
		
		// Each TagListView wraps a LineBreakLayout and a tag layout. Tapping a tag opens the same
		// editor as tapping its row, and for another user's page that editor shows only the unlock
		// hint.
		myInfoTagsList = new  TagListView((LineBreakLayout)findViewById(R.id.myInfoTags), 
				this, R.layout.el_tags_inline_green, new View.OnClickListener(){
			public void onClick(View v) {
				showMyTagsWin();
			}
		});
		myInfoSportTagList = new  TagListView((LineBreakLayout)findViewById(R.id.myInfoSport), 
				this, R.layout.el_tags_inline_blue, new View.OnClickListener(){
			public void onClick(View v) {
				showMySportTags();
			}
		});

		myInfoFoodTagList = new  TagListView((LineBreakLayout)findViewById(R.id.myInfoFood), 
				this, R.layout.el_tags_inline_red, new View.OnClickListener(){
			public void onClick(View v) {
				showMyFoodTags();
			}
		});

		myInfoFootprintTagList = new  TagListView((LineBreakLayout)findViewById(R.id.myInfoFootprint), 
				this, R.layout.el_tags_inline_orange, new View.OnClickListener(){
			public void onClick(View v) {
				showMyFootPrintTags();
			}
		});
	
		myInfoYrqlTagList = new  TagListView((LineBreakLayout)findViewById(R.id.myInfoYrqlTag), 
				this, R.layout.el_tags_inline_green, new View.OnClickListener(){
					public void onClick(View v) {
						onMyInfoYrqlTagTrClick();
					}
		});
		myInfoRatingBar = (ColoredRatingBar)findViewById(R.id.myInfoRatingBar);
						
		// For a yrql partner, shows the detail panel with time left and blur percent. It also
		// reuses the like-me tag to show a different label.
		if (user != null && user.isYrql() ){
			findViewById(R.id.myInfYrqlDtl).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.myInfoYrqlTimeLeft)).setText(user.getYrqlTimeLeftStr());
			((TextView)findViewById(R.id.myInfoYrqlTxBlur)).setText(user.getTxImageBlurPercent()+"%");
			
			TextView tv = (TextView)findViewById(R.id.myInfoLikeMeTag);
			tv.setVisibility(View.VISIBLE);
			tv.setText("一日情侣");
		}
		// Only changes visibility. When the user is also yrql, the label set just above is kept.
		if (isLikeMe){
			findViewById(R.id.myInfoLikeMeTag).setVisibility(View.VISIBLE);
		}
		
		((TextView)findViewById(R.id.myInfoTitle)).setText( isMe ? "我的详细信息":iuser.getUserName() );
		
		// Report and delete need the user id and HuanXin id of a full JsonUser. So they are hidden
		// on the page for the signed-in user and on any page opened from a message.
		if (isMe || user == null ){
			myInfoReportBtn.setVisibility(View.GONE);
			myInfoDeleteUsr.setVisibility(View.GONE);
		}else{
			myInfoReportBtn.setVisibility(View.VISIBLE);
			myInfoReportBtn.setOnClickListener(clickListener);	
			myInfoDeleteUsr.setOnClickListener(clickListener);	
		}
		
		if (isMe){
			myInfoMyYrqlCard.setVisibility(View.VISIBLE );
		}else{
			myInfoMyYrqlCard.setVisibility(View.GONE );
		}

		findViewById(R.id.myInfYrqlDtl_1).getLayoutParams().width = GValue.getSW(0.5);
		
		myInfoName.setText( iuser.getUserName() );
		myInfoCity.setText( iuser.getCity() );
		if ( iuser.getAge() > 0 ) myInfoAge.setText( iuser.getAge()+"" );
		
		if (user != null && !user.isYrql() ){
			unLockStep = 1000;
		}
		
		// Gates run in order: above 1 shows constellation, above 2 profession, above 3 sport and
		// food, above 4 footprint, above 5 rating tags. Every gate also needs a non-null user, so
		// a page opened from a message shows all of these locked in grey even though unLockStep is
		// 100.
		if (user != null && unLockStep > 1 ){
			myInfoCostellaion.setText( iuser.getConstellation() );
		}else{
			myInfoCostellaion.setTextColor(Color.parseColor("#999999") );
			myInfoCostellaion.setText( "情侣任务1解锁" );
		}
		if (user != null && unLockStep > 2 ){
			myInfoPro.setText( iuser.getProfession() );
		}else{
			myInfoPro.setTextColor(Color.parseColor("#999999") );
			myInfoPro.setText( "情侣任务2解锁" );
		}
		
		String tagStr;
		boolean isUnLock = (user != null && unLockStep > 3);
		// An empty sport or food value becomes the not-filled placeholder, so an unlocked list
		// shows one tag instead of a blank hint. The rating tags at 288 get no placeholder, so
		// when empty they fall into refreshTagListStatus's empty branch.
		tagStr = TextUtils.isEmpty(iuser.getSportLike()) ? "未填写" : iuser.getSportLike(); 
		refreshTagListStatus( myInfoSportTagList, tagStr,
					myInfoSportHint, isUnLock, "情侣任务3解锁" );
		
		tagStr = TextUtils.isEmpty(iuser.getFoodLike()) ? "未填写" : iuser.getFoodLike(); 
		refreshTagListStatus( myInfoFoodTagList, tagStr, 
					myInfoFoodHint, isUnLock, "情侣任务3解锁" );
		
		isUnLock = (user != null && unLockStep > 4);
		tagStr = TextUtils.isEmpty(iuser.getFootprint()) ? "未填写" : iuser.getFootprint(); 
		refreshTagListStatus( myInfoFootprintTagList, tagStr, 
						myInfoFootprintHint, isUnLock, "情侣任务4解锁" );
		
		isUnLock = (user != null && unLockStep > 5);
		tagStr =  iuser.getYrqlTags(); 
		refreshTagListStatus( myInfoYrqlTagList,  
						tagStr, myInfoYrqlTagHint, isUnLock, "情侣任务5解锁"  );
		
		// Personal tags are never locked. An empty value shows the default personality tag
		// instead.
		myInfoTagsList.refreshTags(
				TextUtils.isEmpty(iuser.getMyTags()) ?"神秘气质" : iuser.getMyTags() );
		myInfoScore.setText( iuser.getYrqlScore()+"分" );
		// Maps the score onto the rating bar at half scale: a score of 7 becomes 3.5.
		myInfoRatingBar.setRating((float)(iuser.getYrqlScore()/2.0));
		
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
		
		if (user!=null && user.isYrql()){
			ImageUtil.displayImage(myTx, iuser, null, 24);
		}else{
			ImageUtil.displayImage(myTx, iuser );
		}
		// A full user with no imageSrc shows the HD hint and asks ImageUtil for the
		// high-resolution image; the hint is hidden once that call succeeds. A page opened from a
		// message never shows the hint.
		if (user != null){
			if ( iuser.getImageSrc() == null){
				myTxHdTxt.setVisibility(View.VISIBLE);
				ImageUtil.displayUserTxImageHd(myTx, iuser, null, new DmCallback(){
					@Override
					public void onSucc(Object result) {
						myTxHdTxt.setVisibility(View.GONE);
					}
				} );
			}
		}else{
			myTxHdTxt.setVisibility(View.GONE);
		}
		// Tapping the avatar lets the signed-in user choose a new photo. Other users see only a
		// toast, and only for message pages or yrql users.
		myTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVoice();
				updateTx();
			}
		});
		
	}
	
	public static void open(Activity context, JsonYrqlMsg msg){
		// Clearing user switches the page into message mode: no report or delete, and every gated
		// field locked.
		user = null;
		iuser = msg;
		isMe = false;
		unLockStep = 100;
		isLikeMe = msg==null?false:msg.isLikeMe(); 
		Intent intent = new Intent(context, 
				UserInfoActivity.class);
		context.startActivity(intent);
	}
	
	public static void open(Activity context){
		// The self page takes its data from UserApi.getMyInfo and leaves unLockStep at whatever it
		// already holds.
		iuser = user = UserApi.getMyInfo();
		isLikeMe = false;
		isMe = true;
		
		Intent intent = new Intent(context, 
				UserInfoActivity.class);
		context.startActivity(intent);
	}
	
	public static void open(Activity context,  JsonUser usr ){
		// Defaults the unlock step to 100, which passes every gate in onCreate.
		open(context, usr, 100);
	}
	
	public static void open(Activity context,  JsonUser usr, int unlockStep){
		// A null user is ignored and no activity starts. Otherwise isMe comes from comparing the
		// signed-in id with the target's id.
		if (usr!=null){
			iuser = user =  usr ;
			isLikeMe = false;
			unLockStep = unlockStep;
			isMe = G.getUserId().equals( user.getUserId() );
			Intent intent = new Intent( context, 
					UserInfoActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only isMe, isLikeMe and the target JSON are saved; unLockStep is not.
		outState.putBoolean("isMe", isMe);
		outState.putBoolean("isLikeMe", isLikeMe);
		// The else branch casts iuser to JsonYrqlMsg. That relies on iuser being a message
		// whenever user is null, as open(Activity, JsonYrqlMsg) leaves it.
		if (user!=null)
			outState.putString("user", user.getJson().toString() );
		else  outState.putString("msg", ((JsonYrqlMsg)iuser).getJson().toString() );
		super.onSaveInstanceState(outState);  
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState ){
		isMe = savedInstanceState.getBoolean("isMe");
		isLikeMe = savedInstanceState.getBoolean("isLikeMe");
		// The "user" key is tried first and "msg" is the fallback, matching the branch taken when
		// the state was saved. A parse failure leaves the static fields as they were.
		String userStr =  savedInstanceState.getString("user");
		if (userStr != null){ 
			try { 
				user = new JsonUser(new JSONObject(userStr));
				iuser = user;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{ 
			String msgStr =  savedInstanceState.getString("msg");
			try { 
				iuser = new JsonYrqlMsg(new JSONObject(msgStr));
			} catch (JSONException e) {
			}
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with Core under the "INFO" key each time it comes to the front.
		Core.setActivityOn(this, "INFO");
	}
	

	/**
	 * Makes the constellation buttons act as a single choice. The previously pressed button is
	 * switched off and the new one becomes myConstellationBtn, which the confirm handler reads.
	 */
	private View.OnClickListener  onConstellationClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (myConstellationBtn != null) myConstellationBtn.setBackgroundResource(R.drawable.el_tag_btn_off);
			myConstellationBtn = (Button)v;
			myConstellationBtn.setBackgroundResource(R.drawable.el_tag_btn_on );
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			
			// The name row silently ignores taps from other users. The city, age, constellation
			// and profession rows show the unlock hint instead. The tag rows call show methods
			// that check isMe themselves.
			switch(v.getId()){
			case R.id.myInfoBackView:
				btnVoice();
				finish();
				break;
			case R.id.myInfoReportBtn:
				doReport();
				break;
			case R.id.myInfoNameTr:  
				if ( !isMe ) return;
				showMyName();
				break;
			
			case R.id.myInfoCityTr:  
				if (isMe) showCitySelecter();else showUnlockHint();
				break; 
			case R.id.myInfoAgeTr:  
				if (isMe) showAgeView();else showUnlockHint();
				break;
			case R.id.myInfoConstellationTr:  
				if (isMe) showConstellation(); else showUnlockHint();
				break;
				
			case R.id.myInfoProTr:  
				if (isMe) showProfessionView();else showUnlockHint();
				break;
			case R.id.myInfoTagTr:  
				showMyTagsWin() ; 
				break;
			case R.id.myInfoSportTr:  
				showMySportTags() ; 
				break;
			case R.id.myInfoFoodTr:  
				showMyFoodTags() ; 
				break;
			case R.id.myInfoFootprintTr:  
				showMyFootPrintTags() ;  
				break;
			case R.id.myInfoYrqlTagTr:  
				onMyInfoYrqlTagTrClick() ;  
				break;
			case R.id.myInfoDeleteUsr:
				// Ending a yrql partnership goes through YrqlActivity.doYrqlDelete and then
				// returns to the home page. Any other contact is removed with deleteFriend and no
				// follow-up callback.
				if (user.isYrql()){
					YrqlActivity.doYrqlDelete(user, 
							UserInfoActivity.this, new DmCallback(){
								public void onSucc(Object result) {
									finish();
									Core.showHomePage();
								};
							});
				}else{
					deleteFriend(null);
				}
				break;
			case R.id.myInfoMyYrqlCard:
				// The activity finishes first. The yrql page is opened only when it is not already
				// running.
				btnVoice();
				finish();
				if (Core.isYrqlActivityOn()) return;
				Core.showYrqlPage("info");
				break; 
			}
		}
	};
	
	/**
	 * Handles three cases. Locked: the list is hidden and the hint shows lockHint. Unlocked but
	 * empty: the list is hidden and the hint is shown with null text. Otherwise: the list is
	 * shown, the hint is hidden, and the tags are drawn now and again 100 ms later. hintTextView
	 * may be null, as it is for personal tags.
	 */
	private void refreshTagListStatus( TagListView tagList, String tagStr, 
						  TextView hintTextView,
						  boolean isUnLock,
						  String lockHint ){
		if (isUnLock){
			if (TextUtils.isEmpty(tagStr)){
				tagList.setVisibility(View.GONE);
				if (hintTextView !=null ) {
					hintTextView.setVisibility(View.VISIBLE);
					hintTextView.setText( null ); 
				}
			}else{
				tagList.setVisibility(View.VISIBLE);
				if (hintTextView !=null ) {
					hintTextView.setVisibility(View.GONE);
				}
				
				tagList.refreshTags(tagStr);
				// The Handler is created on the calling thread, so this second refreshTags runs on
				// the UI thread, 100 ms after the first.
				new Handler().postDelayed(new Runnable () {
	                public void run() {
	                	tagList.refreshTags(tagStr);
	                }
	            }, 100 );
				
			}
		}else{
			tagList.setVisibility(View.GONE);
			if (hintTextView !=null ){
				hintTextView.setVisibility(View.VISIBLE);
				hintTextView.setText( lockHint ); 
			}
		}
	}

	private void updateTx(){
		// Another user's avatar only ever gets a toast. The signed-in user goes through choose
		// photo, upload, profile update, and then the local refresh.
		if ( !isMe ){
			if (user == null  || user.isYrql()  ){
				toast("头像将随着聊天慢慢变清晰");
			}
		}else{
			showChoosePhoto( new ChoosePhotoCallback(){
				@Override
				public void onS(final File file ) {
					mask("正上传头像...");
					// saveImage returns the uploaded image URL. That URL is then written to the
					// profile as txImage. A failure at either step alerts and removes the mask.
					ImageUtil.saveImage(file, new DmCallback(){
						public void onSucc(Object result) {
							final String txUrl = (String)result; 
							UserApi.updateUserInfo(new DmCallback(){
								@Override
								public void onSucc(Object result) {
									runOnUiThread(new Runnable() {
										public void run() { 
											// Updates the cached profile with the new URL. It then
											// loads the bitmap from the local file into
											// JsonLoginRsl.myTxBitmap, so the avatar shows without
											// downloading it again.
											UserApi.getMyInfo().setTxImage(txUrl);
											JsonLoginRsl.myTxBitmap = ImageUtil.getBitmapFromLocal(file.getAbsolutePath());
											myTx.setImageBitmap(JsonLoginRsl.myTxBitmap);
											unmask();
										}
									});
								}
								
								public void onError(Object result) {
									super.onError(result);
									alert("上传图片失败");
									unmask();
								};
							}, "userId", G.getUserId(), "txImage", txUrl );
						}
						
						public void onError(Object result) {
							super.onError(result);
							alert("上传图片失败");
							unmask();
						};
					});
					
				}
				
				@Override
				public void onE() {
				}
			} );
		}
	}
	
    //============================== 举报 ===============================
    private  void doReport(){
    	// A report is a chain: pick a reason, confirm the friend deletion, then, after the friend
    	// list refreshes, file a REPORT score against the captured id. If the deletion is
    	// cancelled or fails, no report is sent.
    	final String tarUsrId = user.getUserId();
    	user.getHuanXinId();
    	listSheetItems( REPORT_TAGS, new DmCallback(){
				public void onSucc(Object result) {
					final String msg = (String)result;
					deleteFriend(new DmCallback(){
						public void onSucc(Object result) {
							YrqlApi.doYrqlScore(tarUsrId, null, msg, "REPORT", null);
						};
					});
				}
    	});
    }
	
	private void showUnlockHint(){
		// This toast is the only response other users get from every editor gated on isMe.
		toast("成为一日情侣后，开启任务，解锁资料");
	}

	/**
	 * The prompt is pre-filled with the shown name. The name is written to user and to the view
	 * only after the server accepts it.
	 */
	private void showMyName(){
		if (isMe){
			prompt("我的昵称",myInfoName.getText().toString() , new DmCallback(){
				public void onSucc(Object result) {
					mask("正更新信息...");
					final String myName = result.toString();
					UserApi.updateUserInfo(new UpdateCallback(){
						@Override
						public void onSucc(Object result) {
							runOnUiThread(new Runnable() {
								public void run() { 
									user.setUserName(myName);
									myInfoName.setText( myName );  
									unmask();
								}
							});
						}

					}, "userId", user.getUserId(), "userName", myName );
				}
			} );
		}
 
	}
   
	/**
	 * Does nothing on another user's page. Unlike the other tag editors, it shows no unlock hint.
	 */
	private void showMyTagsWin() {
		if (isMe){
			final TagSelector selector =  new TagSelector(this,  TAGS );
			selector.setCreateAble();
			// The selector offers TAGS plus tags the user types in, pre-selected with the current
			// value. A result equal to the stored string closes the dialog without a request.
			confirm(selector.getContentView( user.getMyTags() ), "确定", 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String myTags = selector.getResultStr();
							if ( (myTags).equals(user.getMyTags()) ){
								dialog.dismiss();
								return;
							}
							mask("正更新信息...");
							UserApi.updateUserInfo(new UpdateCallback(){
								@Override
								public void onSucc(Object result) {
									runOnUiThread(new Runnable() {
										public void run() { 
											user.setMyTags(myTags);
											// Redraws with a null hint and unlocked set to true.
											// An empty result shows the default personality tag,
											// and dismiss is called only on this success path.
											refreshTagListStatus(myInfoTagsList, 
													TextUtils.isEmpty(myTags) ?"神秘气质":myTags,
													null, true,null );
											unmask();
											dialog.dismiss();
										}
									});
								}
							},"userId", user.getUserId(),"myTags", myTags );
						}
					}, "取消", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					} , "我的标签");
		}
	}
	
	/**
	 * Follows the same pattern as the personal tags but over FOODLIKES and the "foodLike" key. An
	 * empty result shows the not-filled placeholder.
	 */
	private void showMyFoodTags() {
		if (!isMe){
			showUnlockHint();
			return;
		}
		final TagSelector selector =  new TagSelector(this,  FOODLIKES );
		selector.setCreateAble();
		confirm(selector.getContentView( user.getFoodLike() ), "确定", 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String myTags = selector.getResultStr();
						if ( (myTags).equals(user.getFoodLike()) ){
							dialog.dismiss();
							return;
						}
						mask("正更新信息...");
						UserApi.updateUserInfo(new UpdateCallback(){
							@Override
							public void onSucc(Object result) {
								runOnUiThread(new Runnable() {
									public void run() { 
										user.setFoodLike(myTags) ;
										refreshTagListStatus(myInfoFoodTagList, 
												TextUtils.isEmpty(myTags)?"未填写" : myTags,
												myInfoFoodHint, true,null );
										unmask();
										dialog.dismiss();
									}
								});
							}
						},"userId", user.getUserId(),"foodLike", myTags );
					}
				}, "取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		} , "我的喜欢的食物");
	}
	
	/**
	 * Same editor over SPORTS, saved under "sportLike", with the not-filled placeholder for an
	 * empty result.
	 */
	private void showMySportTags() {
		if (!isMe){
			showUnlockHint();
			return;
		}
		final TagSelector selector =  new TagSelector(this,  SPORTS );
		selector.setCreateAble();
		confirm(selector.getContentView( user.getSportLike() ), "确定", 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String myTags = selector.getResultStr();
						if ( (myTags).equals(user.getSportLike()) ){
							dialog.dismiss();
							return;
						}
						mask("正更新信息...");
						UserApi.updateUserInfo(new UpdateCallback(){
							@Override
							public void onSucc(Object result) {
								runOnUiThread(new Runnable() {
									public void run() { 
										user.setSportLike(myTags) ;
										refreshTagListStatus(myInfoSportTagList, 
												TextUtils.isEmpty(myTags)?"未填写" : myTags,
												myInfoSportHint, true,null );
										unmask();
										dialog.dismiss();
									}
								});
							}
						},"userId", user.getUserId(),"sportLike", myTags );
					}
				}, "取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		} , "我喜欢的运动");
	}
	

	/**
	 * Same editor over FOOTPRINTS, saved under "footprint", with the not-filled placeholder for an
	 * empty result.
	 */
	private void showMyFootPrintTags() {
		if (!isMe){
			showUnlockHint();
			return;
		}
		final TagSelector selector =  new TagSelector(this,  FOOTPRINTS );
		selector.setCreateAble();
		confirm(selector.getContentView( user.getFootprint() ), "确定", 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String myTags = selector.getResultStr();
						if ( (myTags).equals(user.getFootprint()) ){
							dialog.dismiss();
							return;
						}
						mask("正更新信息...");
						UserApi.updateUserInfo(new UpdateCallback(){
							@Override
							public void onSucc(Object result) {
								runOnUiThread(new Runnable() {
									public void run() { 
										user.setFootprint(myTags) ;
										refreshTagListStatus(myInfoFootprintTagList, 
												TextUtils.isEmpty(myTags)?"未填写" : myTags,
														myInfoFootprintHint, true,null );
										unmask();
										dialog.dismiss();
									}
								});
							}
						},"userId", user.getUserId(),"footprint", myTags );
					}
				}, "取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		} , "我的足迹");
	}

	/**
	 * Builds one button per constellation and highlights the stored one, which then becomes
	 * myConstellationBtn. If nothing is pressed and nothing was stored, confirming just closes the
	 * dialog.
	 */
	private void showConstellation() {
		MY_CONSTELLATION = user.getConstellation();
		View cons = LayoutInflater.from(this).inflate( R.layout.el_tagslist_layout, null);
		LineBreakLayout panel  = (LineBreakLayout)(cons.findViewById(
				R.id.myInfoTags));
		for(int i=0; i<CONSTELLATIONS.length; i++ ){
			Button tag  = (Button) LayoutInflater.from(this).inflate(R.layout.el_tags, null);
			String s = CONSTELLATIONS[i];
			tag.setText( s );
			tag.setTag(s );
			if ( MY_CONSTELLATION.equals(s) ) {
				this.myConstellationBtn = tag;
				tag.setBackgroundResource(R.drawable.el_tag_btn_on);
			}
			tag.setOnClickListener(onConstellationClick);
			panel.addView(tag);
		}
		
		confirm(cons, "确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if (myConstellationBtn != null){
					MY_CONSTELLATION = myConstellationBtn.getTag().toString() ;
					if ( MY_CONSTELLATION.equals(user.getConstellation()) ) {
						dialog.dismiss(); return;
					}
					mask("正更新信息...");
					UserApi.updateUserInfo(new UpdateCallback(){
						@Override
						public void onSucc(Object result) {
							runOnUiThread(new Runnable() {
								public void run() { 
									user.setConstellation(MY_CONSTELLATION);
									myInfoCostellaion.setText( user.getConstellation() );
									unmask();
									dialog.dismiss();
								}
							});
						}
					}, "userId", user.getUserId(), "constellation", MY_CONSTELLATION );
				}
				
				// Closes the dialog right after the request starts, so the dismiss inside the
				// success runnable acts on a dialog that is already closed.
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} , "我的星座");
	}
	
	
	/**
	 * Other users get the unlock hint. For the signed-in user, the full set of rating tags is
	 * fetched from the "tags" field, and the selector is opened on the UI thread. A parse error is
	 * only logged.
	 */
	private void onMyInfoYrqlTagTrClick(){
		  if (!isMe){
			showUnlockHint();
			return;
		}  
		UserApi.yrqlScoreTagsGet( 
				new DmCallback(){
					public void onSucc(Object result) {
						try {
							JSONObject rsl = (JSONObject)result;
							final String tags = rsl.getString("tags");
							runOnUiThread(new Runnable() { 
								public void run() { 
									showMyScoreTagsWin(tags);
								}
							});
						} catch (Exception e) {
							Log.e(TAG, "error:"+e.getMessage() );  
						}
					}
				}
		);

	}

	private void showMyScoreTagsWin(String allMyTags) {
		
		if (isMe){
			// The options are the server's comma-separated tags. The pre-selection is the user's
			// stored rating tags, and selecting or removing a tag only shows a short toast.
			final TagSelector selector =  new TagSelector(this,  allMyTags.split(",") );
			selector.setMaxTagNum(-1);
			selector.setOnTagClickListener(new TagSelector.onTagClickListener(){
				@Override
				public boolean onSelect(String tag) {
					toast("显示此评价", 300); 
					return true;
				}
				@Override
				public boolean onCancel(String tag) {
					toast("删除此评价", 300); 
					return true;
				}
			});
			
			confirm(selector.getContentView( user.getYrqlTags()  ), "确定", 
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String myTags = selector.getResultStr();
							String tags = ""; 
							// 去掉每个标签中 "x" 之后的计数部分
							for(String tag:myTags.split(",") ){
								// For example, "warmx3" becomes "warm", because indexOf returns 4.
								// A tag whose first x is at index 0 is kept whole, since the test
								// needs an index above 0.
								if ( tag.indexOf("x") > 0 ) tag = tag.substring(0, tag.indexOf("x") );
								
								// Joins the tags with commas and no leading comma. An empty result
								// splits to one empty string, so an empty string is sent.
								if (tags.equals("")) tags = tag; 
								else tags += ","+tag;
							}
							mask("正更新信息...");
							UserApi.yrqlScoreTagsSet( tags, new UpdateCallback(){
								@Override
								public void onSucc(Object result) {
									try {
										JSONObject rsl = (JSONObject)result;
										// Shows the tag string the server returns rather than the
										// one that was sent. An empty result gets the no-ratings
										// placeholder.
										final String newTags = rsl.getString("tags");
										user.setYrqlTags(newTags);
										runOnUiThread(new Runnable() { 
											public void run() { 
												refreshTagListStatus(myInfoYrqlTagList, 
														TextUtils.isEmpty(newTags) ?"还没有评价哦"
														      :newTags,
														myInfoYrqlTagHint, true,null );
												unmask();
											}
										});
									} catch (Exception e) {
										Log.e(TAG, "error:"+e.getMessage() );  
									}
									// Runs even when parsing fails. In that case the mask stays
									// up, because unmask sits only in the runnable.
									dialog.dismiss();
								}
							} );
						
						}
					}, "取消", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					} , "我的评价");
		}
		
	}	
	
	private void showAgeView() {
		// Starts from the stored age so an untouched wheel counts as unchanged. If the stored age
		// is outside 14–49, no wheel item matches, and confirming without moving the wheel sends
		// nothing.
		age = user.getAge() + "";
		confirm(getAgeWheelView(), "确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if ( age.equals(user.getAge()+"") ) {
					dialog.dismiss(); return;
				}
				mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback(){
					@Override
					public void onSucc(Object result) {
						runOnUiThread(new Runnable() {
							public void run() { 
								myInfoAge.setText(age);
								// parseInt cannot fail on a value from the wheel, because every
								// AGES entry is a numeric string.
								user.setAge(Integer.parseInt(age));
								unmask();
								dialog.dismiss();
							}
						});
					}
				}, "userId", user.getUserId(), "age", age);
				
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} , "我的年龄");
	}
	
	/**
	 * Like the age editor: profession starts as the stored value, the wheel listener replaces it,
	 * and an equal value closes without a request.
	 */
	private void showProfessionView() {
		if (!isMe){
			return;
		}
		profession = user.getProfession();
		confirm(getProfessionWheelView(), "确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				if ( profession.equals(user.getProfession()) ) {
					dialog.dismiss(); return;
				}
				mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback(){
					@Override
					public void onSucc(Object result) {
						runOnUiThread(new Runnable() {
							public void run() { 
								myInfoPro.setText(profession);
								user.setProfession(profession);
								unmask();
								dialog.dismiss();
							}
						});
					}
				}, "userId", user.getUserId(), "profession", profession);
				
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} , "我的职业");
	} 
	
	/**
	 * Is written only by getCityWheelView and its listeners, always as "province,city". The
	 * confirm handler compares it with the stored city.
	 */
	private String cityTxt;
	private void showCitySelecter(){
		if (!isMe )
		{
			return;
		}
		confirm(getCityWheelView(), "确定", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				// getCityWheelView runs before this handler is created and always sets cityTxt, so
				// the comparison never sees an unset field.
				if (cityTxt.equals(user.getCity() )) {
					dialog.dismiss();
   					return;
			    }
				mask("正更新信息...");
				UserApi.updateUserInfo(new UpdateCallback(){
					@Override
					public void onSucc(Object result) {
						runOnUiThread(new Runnable() {
							public void run() { 
								myInfoCity.setText(cityTxt );
								user.setCity(cityTxt);
								unmask();
								dialog.dismiss();
							}
						});
					}
				}, "userId", user.getUserId(), "city", cityTxt);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		} , "我的城市");
	}
	
	private View getAgeWheelView(){
		// Reuses the single-wheel profession layout for ages.
		View contentView = LayoutInflater.from(this).inflate( R.layout.wheel_profession_layout, null);
		WheelView countrys  = (WheelView) contentView.findViewById(R.id.wheel_profession);
		countrys.setVisibleItems(3);
		countrys.setViewAdapter(new CountryAdapter(this, AGES));
	
		countrys.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the wheel's current item rather than newValue, so age always matches the
				// item the wheel shows.
				age = AGES[wheel.getCurrentItem()];
			}
		});
		
		// Pre-selects the stored age. With no match, the wheel stays on its first entry.
		for(int i=0; i<AGES.length; i++ ){
			if (AGES[i].equals(user.getAge()+"")){
				countrys.setCurrentItem(i);
				break;
			}
		}
		
		return contentView;
	}
	
	private View getProfessionWheelView(){
		View contentView = LayoutInflater.from(this).inflate( R.layout.wheel_profession_layout, null);
		WheelView countrys  = (WheelView) contentView.findViewById(R.id.wheel_profession);
		countrys.setVisibleItems(3);
		countrys.setViewAdapter(new CountryAdapter(this, PROFESSIONS));
	
		countrys.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				profession = PROFESSIONS[wheel.getCurrentItem()];
			}
		});
		
		for(int i=0; i<PROFESSIONS.length; i++ ){
			// Pre-selects the stored profession by exact string match.
			if (PROFESSIONS[i].equals(user.getProfession())){
				countrys.setCurrentItem(i);
				break;
			}
		}
		
		return contentView;
	}
	
	private View getCityWheelView(){
		
		View contentView = LayoutInflater.from(this).inflate( R.layout.wheelcity_cities_layout, null);
		// The left wheel lists CityData.PROVINCES. Its position selects the row of CityData.CITIES
		// shown in the right wheel.
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
        country.setViewAdapter(new CountryAdapter(this, CityData.PROVINCES));
        
        final String cities[][]= CityData.CITIES;
        
        final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(3);
        country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city adapter is rebuilt and reset to item 0 before the string is rebuilt. So
				// after a province change, cityTxt names that province and its first city.
				updateCities(city, cities, newValue);
				cityTxt =  CityData.PROVINCES[country.getCurrentItem()] + "," +
		           				CityData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
			} 
		});
		 city.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Turning only the city wheel keeps the province and rebuilds the same
				// "province,city" string.
				cityTxt = CityData.PROVINCES[country.getCurrentItem()] + "," +
						   CityData.CITIES[country.getCurrentItem()][city.getCurrentItem()];
			}
		});
		// The province wheel is set before the city wheel. The province change listener rebuilds
		// the city adapter and resets it to item 0, so setting the city first would lose the
		// selection. The wheel fires no change when it stays on the first province, so the city
		// wheel is filled for it first, and cityTxt starts as the wheels show it.
		int provinceIndex = CityData.indexOfProvince(user.getCity());
		updateCities(city, cities, 0);
		country.setCurrentItem( provinceIndex);
		city.setCurrentItem(CityData.indexOfCity(provinceIndex,user.getCity()));
		cityTxt = CityData.PROVINCES[country.getCurrentItem()] + "," + cities[country.getCurrentItem()][city.getCurrentItem()];

        return contentView;
	}
	
	/**
	 * Updates the city wheel
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Replaces the whole city adapter with row index of the table, sets its text size to 18,
		// and jumps back to the first city.
		ArrayWheelAdapter<String> adapter = 
			new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }
	
    /**
     * A text wheel adapter over a plain String array. It is used for ages, professions and
     * provinces.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        private String[] data;

        protected CountryAdapter(Context context, String[] data) {
            // Each item is inflated from wheel_item_layout, and its text goes into
            // wheel_item_name.
            super(context, R.layout.wheel_item_layout, 0);
            setItemTextResource(R.id.wheel_item_name);
            this.data = data;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The wheel's item count is simply the array length, so indexes from getCurrentItem
            // stay inside data.
            return data.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return data[index];
        }
    }
	
    
	/**
	 * Acts only on another user's page that has a full user. It asks for confirmation, deletes the
	 * friend on the server, then closes any chat with this HuanXin id and finishes the page. cb
	 * runs only after the main friend list has refreshed.
	 */
	private void deleteFriend(final DmCallback cb) {
		
		if (!isMe && user!=null ){
			final String hxId = user.getHuanXinId();
			confirm( "确定要删除该好友吗？", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss();
			    	 mask("正在删除...");
			        UserApi.deleteFriend(new DmCallback(){
						public void onSucc(Object result) {
							unmask();
							ChatActivity.closeIfIsUser(hxId);
							finish();
							Core.mainActivity.refresFriendList(
									new DmCallback(){
										public void onSucc(Object result) {
											if (cb!=null) cb.onSucc(result);
										};
							});
						};
						@Override
						public void onError(Object result) {
							// On failure the page stays open, and cb is never called, so a report
							// that depends on this deletion is not sent.
							alert("删除失败");
							unmask();
						}
			        }, user.getUserId(), user.getHuanXinId() );
			     }
			 }, null );
		}
	}

	/** A profile update's callback: a failed update says so and takes the mask away. */
	private abstract class UpdateCallback extends DmCallback {
		@Override
		public void onError(Object result) {
			alert("更新信息失败");
			unmask();
		}
	}
}
