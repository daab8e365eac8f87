package com.pellaro.aoao.json;

import com.easemob.chat.EMChatManager;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.element.UserBtn;

import org.json.JSONObject;

import java.util.List;

/**
 * A user as the server sends it: my own profile, a friend or a one-day lover
 * (relationshipTag "2", with matchId and the seconds left in yrqlTimeLeft). sex is "M" or "F".
 * The home grid also holds special buttons made here (specialBtn not 0).
 */
public class JsonUser extends BaseJson implements InterfaceUser {
	private static final String TAG = "DM_JsonUser";

	/** The first grid position after the special buttons. */
	public static int specialBtnSize = 1;

	protected String userId;
	protected String huanXinId;
	protected String userName;
	protected String txImage;          //头像
	protected String sex;
	protected int age;
	protected String city;             //"省,市"
	protected String profession;
	protected String constellation;
	protected String myTags;
	protected String yrqlTags;         //别人的评价 "标签x次数,..."
	protected double yrqlScore;
	protected String footprint;        //足迹
	protected String foodLike;         //美食爱好
	protected String sportLike;        //运动爱好
	protected String relationshipTag;  //"2"是一日情侣
	protected String matchId;
	protected Long yrqlTimeLeft;       //一日情侣剩余秒数

	/** 0 for a person, 3 for the one-day-lover button. */
	public transient int specialBtn;
	public transient Integer imageSrc;
	private transient UserBtn.ClickHandler clickHandler;
	private transient long readTime = System.currentTimeMillis();

	public JsonUser(JSONObject jsonObject) {
		super(jsonObject);
	}

	/** The heart button at the head of the home grid; it opens the one-day-lover cards. */
	public static JsonUser getYrqlBtn() {
		JsonUser btn = new JsonUser(null);
		btn.userId = btn.huanXinId = "btnYrql";
		btn.userName = "一日情侣";
		btn.specialBtn = 3;
		btn.imageSrc = R.drawable.btn_yrql;
		btn.clickHandler = new UserBtn.ClickHandler() {
			@Override
			public void onClick() {
				Core.showYrqlPage("main");
			}

			@Override
			public void onDoubleClick() {
			}
		};
		return btn;
	}

	/** Counts the special buttons: the heart button and any marked in the list. */
	public static void getSpecialBtns(List<JsonUser> usrList) {
		specialBtnSize = 1;
		for (JsonUser u : usrList) {
			if (u.specialBtn != 0)
				specialBtnSize++;
		}
	}

	public UserBtn.ClickHandler getClickHanlder() {
		return clickHandler;
	}

	public boolean isUser() {
		return specialBtn == 0;
	}

	public boolean isYrql() {
		return "2".equals(relationshipTag);
	}

	public boolean isFemale() {
		return "F".equals(sex);
	}

	public void setRelationshipTag(String relationshipTag) {
		this.relationshipTag = relationshipTag;
	}

	/** Seconds the one-day couple has left now, or null when there is none. */
	public Long getYrqlTimeLeft() {
		if (yrqlTimeLeft == null)
			return null;
		return yrqlTimeLeft - (System.currentTimeMillis() - readTime) / 1000;
	}

	public String getYrqlTimeLeftStr() {
		long left = Math.max(0, getYrqlTimeLeft() == null ? 0 : getYrqlTimeLeft());
		return "剩余" + left / 3600 + "小时" + left % 3600 / 60 + "分";
	}

	public String getYrqlTimeLeftStr2() {
		long left = Math.max(0, getYrqlTimeLeft() == null ? 0 : getYrqlTimeLeft());
		return String.format("%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60);
	}

	/** Messages in my chat with this user. */
	public int getMsgCount() {
		if (!isUser() || huanXinId == null)
			return 0;
		return EMChatManager.getInstance().getConversation(huanXinId).getAllMsgCount();
	}

	public Integer getUnreadMsgCount() {
		if (!isUser() || huanXinId == null)
			return 0;
		return EMChatManager.getInstance().getConversation(huanXinId).getUnreadMsgCount();
	}

	/** A lover's avatar starts fully blurred and clears by 2% a message. */
	public int getTxImageBlurPercent() {
		return isYrql() ? Math.max(0, 100 - getMsgCount() * 2) : 0;
	}

	@Override
	public Integer getTxImageBlur() {
		return getTxImageBlurPercent() / 4;
	}

	private boolean isUpYunTx() {
		return txImage != null && txImage.indexOf("upaiyun.com") > 0;
	}

	@Override
	public String getTxImage() {
		return isUpYunTx() ? txImage + "!min" : txImage;
	}

	@Override
	public String getTxImageHd() {
		return isUpYunTx() ? txImage + "!hd" : txImage;
	}

	@Override
	public boolean isLikeMe() {
		return false;
	}

	@Override
	public Integer getImageSrc() {
		return imageSrc;
	}

	public String getUserId() {
		return userId;
	}

	public String getHuanXinId() {
		return huanXinId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTxImage(String txImage) {
		this.txImage = txImage;
	}

	public String getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getMyTags() {
		return myTags;
	}

	public void setMyTags(String myTags) {
		this.myTags = myTags;
	}

	public String getYrqlTags() {
		return yrqlTags;
	}

	public void setYrqlTags(String yrqlTags) {
		this.yrqlTags = yrqlTags;
	}

	public double getYrqlScore() {
		return yrqlScore;
	}

	public String getFootprint() {
		return footprint;
	}

	public void setFootprint(String footprint) {
		this.footprint = footprint;
	}

	public String getFoodLike() {
		return foodLike;
	}

	public void setFoodLike(String foodLike) {
		this.foodLike = foodLike;
	}

	public String getSportLike() {
		return sportLike;
	}

	public void setSportLike(String sportLike) {
		this.sportLike = sportLike;
	}

	public String getMatchId() {
		return matchId;
	}
}
