/*
 * Stand-in for Easemob 2.x's EMChat (the Easemob SDK is not served; see EMChatManager): holds the
 * application context that the chat manager stores and broadcasts with.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	/** 初始化：登录前调用一次 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
