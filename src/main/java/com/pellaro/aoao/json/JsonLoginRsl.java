package com.pellaro.aoao.json;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The login reply: result "Y" with my ids, my profile ("user"), my card and the helper's
 * auto-reply keys, or "N" with the reason in msg. What the screens read of it stays here.
 */
public class JsonLoginRsl extends BaseJson {

	public static Bitmap myTxBitmap = null;
	public static String yrqlMsgUrl = null;
	public static String yrqlMsgText = null;
	public static boolean isMeBeDeleted = false;
	private static Map<String, String[]> autoReplyKeyMap = new LinkedHashMap<String, String[]>();

	protected String result;
	protected String msg;
	protected String userId;
	protected String huanXinId;
	protected String hxPassword;

	public JsonLoginRsl(JSONObject jsonObject) {
		super(jsonObject);
	}

	public boolean isSucc() {
		return "Y".equals(result);
	}

	public String getMsg() {
		return msg;
	}

	public String getUserId() {
		return userId;
	}

	public String getHuanXinId() {
		return huanXinId;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public JsonUser getUser() {
		return new JsonUser(getJson().optJSONObject("user"));
	}

	/** Keeps my card and the helper's keys ("dialog number": "keyword,keyword"). */
	public void keep() {
		JSONObject json = getJson();
		yrqlMsgUrl = json.optString("yrqlMsgUrl", null);
		yrqlMsgText = json.optString("yrqlMsgText", null);
		isMeBeDeleted = json.optBoolean("isMeBeDeleted");
		autoReplyKeyMap.clear();
		JSONObject keys = json.optJSONObject("autoReplyKeys");
		if (keys != null) {
			Iterator<String> it = keys.keys();
			while (it.hasNext()) {
				String key = it.next();
				autoReplyKeyMap.put(key, keys.optString(key).split(","));
			}
		}
	}

	public static Map<String, String[]> getAutoReplyKeyMap() {
		return autoReplyKeyMap;
	}
}
