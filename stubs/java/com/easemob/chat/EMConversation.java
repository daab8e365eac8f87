/*
 * Stand-in for Easemob 2.x's EMConversation (the Easemob SDK is not served; see EMChatManager): the
 * messages with one peer. All of them are kept in the app's private storage, one JSON object (see
 * EMMessage) a line; the last PAGE_SIZE are in memory after loading, and loadMoreMsgFromDB brings
 * older ones in front of them.
 */
package com.easemob.chat;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EMConversation {
	private static final String TAG = "EMConversation";
	/** 加载时内存中的消息数 */
	static final int PAGE_SIZE = 20;

	final String username;
	/** null when no one is logged in: the messages then live in memory only */
	private final File store;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadCount;

	EMConversation(String username, File store) {
		this.username = username;
		this.store = store;
		List<EMMessage> all = readStore();
		for (EMMessage message : all) {
			if (message.unread)
				unreadCount++;
		}
		messages.addAll(all.subList(Math.max(0, all.size() - PAGE_SIZE), all.size()));
	}

	/** The messages in memory, oldest first (the live list). */
	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.unread)
			unreadCount++;
		if (store == null)
			return;
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(store, true), StandardCharsets.UTF_8);
			try {
				writer.write(message.toJson(true).toString() + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "addMessage", e);
		}
	}

	/**
	 * 从存储加载更早的消息
	 *
	 * @return up to pageSize messages stored before startMsgId, oldest first; they are also put in
	 *         front of the messages in memory
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		List<EMMessage> all = readStore();
		int end = indexOf(all, startMsgId);
		List<EMMessage> page = new ArrayList<EMMessage>();
		if (end < 0)
			return page;
		page.addAll(all.subList(Math.max(0, end - pageSize), end));
		int at = Math.max(0, indexOf(messages, startMsgId));
		for (EMMessage message : page) {
			if (indexOf(messages, message.msgId) < 0)
				messages.add(at++, message);
		}
		return page;
	}

	/** 所有消息数, the stored ones included */
	public synchronized int getAllMsgCount() {
		return store == null ? messages.size() : readStore().size();
	}

	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	public synchronized void resetUnreadMsgCount() {
		if (unreadCount == 0)
			return;
		unreadCount = 0;
		for (EMMessage message : messages) {
			message.unread = false;
		}
		List<EMMessage> all = readStore();
		for (EMMessage message : all) {
			message.unread = false;
		}
		writeStore(all);
	}

	synchronized EMMessage getMessage(String msgId) {
		int index = indexOf(messages, msgId);
		return index < 0 ? null : messages.get(index);
	}

	/** Stores the message's changed state (status, local file). */
	synchronized void updateMessage(EMMessage message) {
		List<EMMessage> all = readStore();
		int index = indexOf(all, message.msgId);
		if (index < 0)
			return;
		all.set(index, message);
		writeStore(all);
	}

	private static int indexOf(List<EMMessage> list, String msgId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).msgId.equals(msgId))
				return i;
		}
		return -1;
	}

	private List<EMMessage> readStore() {
		List<EMMessage> all = new ArrayList<EMMessage>();
		if (store == null || !store.exists())
			return all;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(store), StandardCharsets.UTF_8));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					if (line.length() > 0)
						all.add(EMMessage.fromJson(new JSONObject(line), true));
				}
			} finally {
				reader.close();
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "readStore " + store, e);
		}
		return all;
	}

	private void writeStore(List<EMMessage> all) {
		if (store == null)
			return;
		File next = new File(store.getPath() + ".new");
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(next), StandardCharsets.UTF_8);
			try {
				for (EMMessage message : all) {
					writer.write(message.toJson(true).toString() + "\n");
				}
			} finally {
				writer.close();
			}
			if (!next.renameTo(store))
				throw new IOException("cannot replace " + store);
		} catch (IOException e) {
			Log.e(TAG, "writeStore", e);
		}
	}
}
