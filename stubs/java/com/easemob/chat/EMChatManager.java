/*
 * Stand-in for Easemob 2.x's EMChatManager (the Easemob SDK is not served).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		callback.onError(-1, "not yet");
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return false;
	}

	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public EMMessage getMessage(String msgId) {
		return null;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.status = EMMessage.Status.FAIL;
		callback.onError(-1, "not yet");
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	public void setMessageListened(EMMessage message) {
		message.listened = true;
	}

	public void asyncFetchMessage(EMMessage message) {
	}
}
