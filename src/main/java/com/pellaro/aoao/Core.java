package com.pellaro.aoao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.ChatActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.YrqlActivity;
import com.pellaro.aoao.json.JsonUser;

/**
 * The running home activity, the activity in front and the page switches the newer screens use.
 */
public class Core {

	public static MainActivity mainActivity = null;
	private static BaseActivity activityOn = null;
	private static String activityOnTag = null;

	public static void setActivityOn(BaseActivity activity, String tag) {
		activityOn = activity;
		activityOnTag = tag;
	}

	/**
	 * The activity that last came to the front, or the home activity when none did.
	 */
	public static BaseActivity getActivityOn() {
		return activityOn != null ? activityOn : mainActivity;
	}

	public static boolean isChatActivityOn() {
		return "CHAT".equals(activityOnTag);
	}

	public static boolean isYrqlActivityOn() {
		return "YRQL".equals(activityOnTag);
	}

	public static boolean hasLogin() {
		return G.getMyInfo() != null;
	}

	/**
	 * The first call for a key marks the guide as shown and returns false; later calls return
	 * true.
	 */
	public static boolean isGuideShown(String attrKey) {
		if (TextUtils.isEmpty(getAttr(attrKey))) {
			setAttr(attrKey, "Y");
			return false;
		}
		return true;
	}

	public static void btnVoice() {
		BaseActivity.btnVoice();
	}

	public static void showHomePage() {
		MainActivity.showHomePage();
	}

	/**
	 * "main" opens the card deck, which unmasks the home activity once it is loaded; any other
	 * source opens my own card.
	 */
	public static void showYrqlPage(String src) {
		if ("main".equals(src)) {
			mainActivity.mask("正在加载...");
		}
		Intent intent = new Intent(mainActivity, YrqlActivity.class);
		intent.putExtra("src", src);
		mainActivity.startActivity(intent);
	}

	public static void showChatPage(Activity from, JsonUser user) {
		ChatActivity.open(from, user);
	}

	public static void toastTry(String msg) {
		BaseActivity activity = getActivityOn();
		if (activity != null) {
			activity.toast(msg);
		}
	}

	public static String getAttr(String key) {
		BaseActivity activity = getActivityOn();
		return activity == null ? "" : activity.getAttr(key);
	}

	public static void setAttr(String key, String value) {
		BaseActivity activity = getActivityOn();
		if (activity != null) {
			activity.setAttr(key, value);
		}
	}
}
