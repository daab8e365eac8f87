package com.pellaro.aoao;

import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.UserApi;

/**
 * The logged-in user as the newer screens read it; the values are the ones login keeps in
 * DreamApi (UserApi inherits them).
 */
public class G {

	private static String curChatHxId = null;

	public static String getUserId() {
		return UserApi.dreamUsrId;
	}

	public static String getHxId() {
		return UserApi.huanXinId;
	}

	public static JsonUser getMyInfo() {
		return UserApi.getMyInfo();
	}

	public static String getUserSex() {
		JsonUser myInfo = getMyInfo();
		return myInfo == null ? null : myInfo.getSex();
	}

	public static String getCurChatHxId() {
		return curChatHxId;
	}

	public static void setCurChatHxId(String hxId) {
		curChatHxId = hxId;
	}
}
