/*
 * Holds one message together with its sender's profile fields, built by passing a JSONObject to
 * the BaseJson constructor and read through the InterfaceUser getters and the plain setters. The
 * avatar getters add a suffix only to URLs that isUpYunTx accepts, and likeId drives both isLikeMe
 * variants; every other field is returned exactly as stored.
 */
package com.pellaro.aoao.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonYrqlMsg extends BaseJson implements InterfaceUser {
	private static final String TAG = "DM_JsonYrqlMsg";

	protected String msgId;
	protected String userId;
	protected String userName; 
	protected String txImage;          //头像
	protected String msgType; 
	protected String text; 
	protected String imgUrl;
	protected int age;
	protected String city; 
	protected String profession; 
	protected String constellation;
	protected double yrqlScore;
	protected String myTags;       
	protected String yrqlTags; 
	protected String footprint;      //足迹
	protected String foodLike;     //美食爱好
	protected String sportLike;    //运动爱好
	protected String weight;       //体重
	protected String likeId;       //0表示没有表白
	
    public JsonYrqlMsg(JSONObject jsonObject) {
    	super(jsonObject);
	}

    @Override
    public boolean isLikeMe() {
        // Any value other than "0" counts as a like, so a null likeId also returns true.
        return !"0".equals(likeId);
    }

    /**
     * Checks a raw JSONObject without building a message object: a null object returns false, and
     * a missing likeId makes getString throw, which is printed and also yields false.
     */
    public static boolean isLikeMe(JSONObject jsonObject) {
        boolean ret = false;
        try {
            if (null != jsonObject && !"0".equals(jsonObject.getString("likeId")))
                ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

	public String getMsgId() {
		return msgId;
	}

    public String getLikeId() {
        return likeId;
    }

    public String getImgUrl() {
    	// Every call appends the fixed suffix "!200" to the stored URL, while setImgUrl keeps it
    	// bare.
    	return imgUrl + "!200";
    }

    @Override
	public String getUserName() {
		return userName;
	}

    public String getText() {
    	return text;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTxImage(String txImage) {
		this.txImage = txImage;
	}

	/**
	 * True only when txImage is non-null and contains the host text at an index above 0, so a
	 * string that starts with that text does not match.
	 */
	private boolean isUpYunTx() {
		return txImage != null && txImage.indexOf("upaiyun.com") > 0;
	}

	@Override
	public String getTxImage() {
		// Returns the stored URL unchanged when isUpYunTx is false, otherwise with "!min"
		// appended; getTxImageHd does the same with "!hd".
		return isUpYunTx() ? txImage + "!min" : txImage;
	}

	@Override
	public String getTxImageHd() {
		return isUpYunTx() ? txImage + "!hd" : txImage;
	}

	@Override
	public Integer getTxImageBlur() {
		// A fixed value that does not depend on any field of the message.
		return 25;
	}
	
	public void setText(String message) {
		this.text = message;
	}

	@Override
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public double getYrqlScore() {
		return yrqlScore;
	}

	public void setYrqlScore(double yrqlScore) {
		this.yrqlScore = yrqlScore;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	@Override
	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	@Override
	public String getMyTags() {
		return myTags;
	}

	public void setMyTags(String myTags) {
		this.myTags = myTags;
	}

	@Override
	public String getYrqlTags() {
		return yrqlTags;
	}

	public void setYrqlTags(String yrqlTags) {
		this.yrqlTags = yrqlTags;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public Integer getImageSrc() {
		// No resource image is supplied for a message, so interface callers get null here.
		return null;
	}

	@Override
	public String getFoodLike() {
		return foodLike;
	}

	public void setFoodLike(String foodLike) {
		this.foodLike = foodLike;
	}

	@Override
	public String getSportLike() {
		return sportLike;
	}

	public void setSportLike(String sportLike) {
		this.sportLike = sportLike;
	}

	@Override
	public String getFootprint() {
		return footprint;
	}

	public void setFootprint(String footprint) {
		this.footprint = footprint;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	
	/**
	 * No setter is declared for weight, unlike every other field of this class.
	 */
	public String getWeight() {
		return weight;
	}
}
