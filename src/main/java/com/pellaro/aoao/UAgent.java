/*
 * Forwards the screens' page timing and custom events to Umeng's MobclickAgent. Events are sent
 * with Core.mainActivity as their context and are dropped while it is null. The three raiseOn
 * helpers are fixed event names, each carrying the message type under the key "msgType".
 */
package com.pellaro.aoao;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' page and event statistics, handed to Umeng analytics.
 */
public class UAgent {

	/**
	 * Call onPageStart and onPageEnd in pairs with the same page name, so the page's time can be
	 * measured.
	 */
	public static void onPageStart(String page) {
		MobclickAgent.onPageStart(page);
	}

	public static void onPageEnd(String page) {
		MobclickAgent.onPageEnd(page);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * Does nothing before the home activity has set Core.mainActivity.
	 */
	public static void raise(String event) {
		if (Core.mainActivity != null) {
			MobclickAgent.onEvent(Core.mainActivity, event);
		}
	}

	public static void raise(String event, String key, String value) {
		if (Core.mainActivity != null) {
			// A one-entry attribute map: raise("sendMsg", "msgType", "txt") sends the event with
			// {msgType=txt}.
			Map<String, String> map = new HashMap<String, String>();
			map.put(key, value);
			MobclickAgent.onEvent(Core.mainActivity, event, map);
		}
	}

	public static void raiseOnSendMsg(String msgType) {
		raise("sendMsg", "msgType", msgType);
	}

	public static void raiseOnSendToLover(String msgType) {
		raise("sendMsgToLover", "msgType", msgType);
	}

	public static void raiseOnSendToAoao(String msgType) {
		raise("sendMsgToAoao", "msgType", msgType);
	}
}
