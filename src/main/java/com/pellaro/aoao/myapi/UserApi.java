package com.pellaro.aoao.myapi;

import com.pellaro.aoao.G;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;

import org.json.JSONObject;

/**
 * Login, my profile and my friends on the server. Login keeps who I am in DreamApi's fields,
 * which this class inherits.
 */
public class UserApi extends DmApi {

	public static JsonUser getMyInfo() {
		return myInfo;
	}

	/**
	 * An unknown phone is registered with this password. cb.onSucc gets the JsonLoginRsl once
	 * it is kept; cb.onError gets the server's reason for a refusal, or the failure.
	 */
	public static void login(String phone, String userPassword, final DmCallback cb) {
		proc("SJLOGIN", new DmCallback() {
			@Override
			public void onSucc(Object result) {
				if (result == null) {
					cb.onError("连接服务器失败");
					return;
				}
				JsonLoginRsl rsl = new JsonLoginRsl((JSONObject) result);
				if (!rsl.isSucc()) {
					cb.onError(rsl.getMsg());
					return;
				}
				UserApi.dreamUsrId = rsl.getUserId();
				UserApi.huanXinId = rsl.getHuanXinId();
				UserApi.password = rsl.getHxPassword();
				UserApi.myInfo = rsl.getUser();
				rsl.keep();
				cb.onSucc(rsl);
			}

			@Override
			public void onError(Object error) {
				cb.onError("连接服务器失败");
			}
		}, "phone", phone, "password", userPassword);
	}

	public static void logout() {
		myInfo = null;
		dreamUsrId = null;
		huanXinId = null;
		password = null;
	}

	/** cb gets the JSONArray of my friends and lovers. */
	public static void getFriendList(DmCallback cb) {
		dataset("SJFRIENDLIST&@myId=" + G.getUserId(), cb);
	}

	/** keyValues: "userId", my id, then the field and its new value. */
	public static void updateUserInfo(DmCallback cb, String... keyValues) {
		proc("SJUSERUPDATE", cb, keyValues);
	}

	public static void deleteFriend(DmCallback cb, String userId, String huanXinId) {
		proc("SJFRIENDDELETE", cb, "myId", G.getUserId(), "tarId", userId, "tarHxId", huanXinId);
	}

	public static void yrqlScoreTagsGet(DmCallback cb) {
		proc("SJYRQLSCORETAGS", cb, "myId", G.getUserId());
	}

	public static void yrqlScoreTagsSet(String tags, DmCallback cb) {
		proc("SJYRQLSCORETAGS", cb, "myId", G.getUserId(), "tags", tags);
	}

	/** Asks the helper "guideaoao" to answer me with dialog dialogNum; text may be null. */
	public static void askSysHelper(String dialogNum, String text) {
		proc("SJSYSHELPER", null, "myId", G.getUserId(), "myHxId", G.getHxId(), "dialogNum", dialogNum, "text", text);
	}
}
