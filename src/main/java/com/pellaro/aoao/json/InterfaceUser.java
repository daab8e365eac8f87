package com.pellaro.aoao.json;

/**
 * What the profile and card screens show of a person, whether a friend or a card's author.
 */
public interface InterfaceUser {
	boolean isLikeMe();
	String getUserName();
	String getTxImage();
	String getTxImageHd();
	Integer getTxImageBlur();
	int getAge();
	double getYrqlScore();
	String getCity();
	String getProfession();
	String getConstellation();
	String getMyTags();
	String getYrqlTags();
	String getUserId();
	Integer getImageSrc();
	String getFoodLike();
	String getSportLike();
	String getFootprint();
}
