/*
 * Stand-in for Easemob 2.x's EMConversation (the Easemob SDK is not served; see EMChatManager): the
 * messages with one peer.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void addMessage(EMMessage message) {
		messages.add(message);
	}

	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public int getUnreadMsgCount() {
		return 0;
	}

	public void resetUnreadMsgCount() {
	}
}
