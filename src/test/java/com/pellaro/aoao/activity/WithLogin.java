package com.pellaro.aoao.activity;

import com.easemob.chat.EMChatManager;
import com.pellaro.WithServer;
import com.pellaro.aoao.contrler.HomeContrler;
import com.pellaro.aoao.myapi.UserApi;

import org.junit.After;

/** Tests that log in on the native screens: each ends logged out of the app and the chat, the home's and the cards' state forgotten. */
public abstract class WithLogin extends WithServer {

	@After
	public void logout() {
		EMChatManager.getInstance().logout();
		UserApi.logout();
		HomeContrler.maxMsgCount = -1;
		HomeContrler.maxMsgUsr = null;
		YrqlActivity.currentMsg = null;
	}
}
