/*
 * Stand-in for Easemob 2.x's EMChatManager (the Easemob SDK and its cloud are not served): a working
 * replacement that talks to the stand-in server's chat relay, whose address is the system property
 * "aoao.server" (JSON over HTTP: /im/login, /im/send, /im/fetch with the user's chat id and
 * password; messages as EMMessage describes). Image and voice files are uploaded as they are to
 * the server's image host (POST /img/upload answers {"url":...}); a received voice file is fetched
 * at once, a received image stays on the host until shown.
 *
 * Use: EMChat.getInstance().init(context) once, then login(chatId, password, callback). After the
 * login a thread fetches the user's messages every POLL_MILLIS and delivers each on the main thread
 * the way Easemob 2.x did, as a broadcast to the app's own package:
 *   - a text, image or voice message is added to the conversation with its sender (unread), then
 *     getNewMessageBroadcastAction() goes out with the extras "msgid", "from" and "type"
 *     (EMMessage.Type ordinal); getMessage(msgid) gives the message;
 *   - a command message goes out as getCmdMessageBroadcastAction() with the extras "msgid" and
 *     "message" (the EMMessage, Parcelable); it is kept in no conversation.
 * Conversations are kept in the app's private storage, per logged-in user (see EMConversation).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private static final String TAG = "EMChatManager";
	/** 拉取新消息的间隔 */
	static final int POLL_MILLIS = 1000;
	/** 网络或服务器错误 */
	static final int ERROR_NETWORK = -1;

	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String currentUser;
	private String password;
	private volatile boolean connected;
	private Thread poller;

	public static EMChatManager getInstance() {
		return instance;
	}

	private static Context context() {
		return EMChat.getInstance().context;
	}

	/** 登录（在后台线程回调） */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (context() == null) {
					callback.onError(ERROR_NETWORK, "EMChat.init(context) was not called");
					return;
				}
				JSONObject answer;
				try {
					answer = post("/im/login", new JSONObject().put("user", username).put("password", password));
				} catch (IOException | JSONException e) {
					Log.e(TAG, "login", e);
					callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
					return;
				}
				if (!answer.optBoolean("ok")) {
					callback.onError(answer.optInt("code", ERROR_NETWORK), answer.optString("msg"));
					return;
				}
				synchronized (EMChatManager.this) {
					stopPolling();
					currentUser = username;
					EMChatManager.this.password = password;
					connected = true;
					loadAllConversations();
					poller = new Thread(new Runnable() {
						@Override
						public void run() {
							poll(Thread.currentThread());
						}
					}, "EMChat-poll");
					poller.setDaemon(true);
					poller.start();
				}
				callback.onSuccess();
			}
		}).start();
	}

	/**
	 * Logs out on the phone only, and no request reaches the relay. The Easemob SDK instead also
	 * closes its connection to the Easemob servers.
	 */
	public synchronized void logout() {
		stopPolling();
		currentUser = null;
		password = null;
		connected = false;
		conversations.clear();
	}

	private void stopPolling() {
		if (poller != null)
			poller.interrupt();
		poller = null;
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	/** 是否连上聊天服务器（最近一次拉取成功） */
	public boolean isConnected() {
		// The Easemob SDK reports its live connection to the Easemob servers. Here the value is
		// instead the outcome of the latest /im/fetch: a poll that fails or is refused makes it
		// false until a later poll succeeds.
		return getCurrentUser() != null && connected;
	}

	/** 从存储加载当前用户的全部会话 */
	public synchronized void loadAllConversations() {
		conversations.clear();
		File[] files = userFolder() == null ? null : userFolder().listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.getName().endsWith(".msgs"))
				getConversation(URLDecoder.decode(file.getName().substring(0, file.getName().length() - 5)));
		}
	}

	private File userFolder() {
		if (currentUser == null || context() == null)
			return null;
		File folder = new File(context().getFilesDir(), "easemob/" + URLEncoder.encode(currentUser));
		folder.mkdirs();
		return folder;
	}

	private File folder(String name) {
		File folder = new File(context().getFilesDir(), "easemob/" + name);
		folder.mkdirs();
		return folder;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			File folder = userFolder();
			conversation = new EMConversation(username, folder == null ? null : new File(folder, URLEncoder.encode(username) + ".msgs"));
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** 内存中的消息 */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null)
				return message;
		}
		return null;
	}

	/**
	 * 发送消息（在后台线程回调）；文字、图片、语音消息应先加入会话
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user, userPassword;
		synchronized (this) {
			user = currentUser;
			userPassword = password;
		}
		message.from = user;
		setStatus(message, EMMessage.Status.INPROGRESS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (user == null)
						throw new IOException("not logged in");
					if (message.body instanceof FileMessageBody) {
						FileMessageBody body = (FileMessageBody) message.body;
						if (body.remoteUrl == null) {
							body.remoteUrl = upload(new File(body.localUrl));
							callback.onProgress(100, "uploaded");
						}
					}
					JSONObject answer = post("/im/send", new JSONObject().put("user", user).put("password", userPassword)
							.put("to", message.to).put("msg", message.toJson(false)));
					if (!answer.optBoolean("ok")) {
						setStatus(message, EMMessage.Status.FAIL);
						callback.onError(answer.optInt("code", ERROR_NETWORK), answer.optString("msg"));
						return;
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "sendMessage", e);
					setStatus(message, EMMessage.Status.FAIL);
					callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
					return;
				}
				setStatus(message, EMMessage.Status.SUCCESS);
				callback.onSuccess();
			}
		}).start();
	}

	private void setStatus(EMMessage message, EMMessage.Status status) {
		message.status = status;
		update(message);
	}

	/** Stores a changed message in its conversation (command messages are in none). */
	private void update(EMMessage message) {
		if (message.type == EMMessage.Type.CMD || message.getPeer() == null)
			return;
		EMConversation conversation;
		synchronized (this) {
			conversation = conversations.get(message.getPeer());
		}
		if (conversation != null)
			conversation.updateMessage(message);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + context().getPackageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + context().getPackageName();
	}

	/** 重新下载收到的图片或语音文件（在后台线程） */
	public void asyncFetchMessage(final EMMessage message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchFile(message);
				update(message);
			}
		}).start();
	}

	private void fetchFile(EMMessage message) {
		FileMessageBody body = (FileMessageBody) message.body;
		message.status = EMMessage.Status.INPROGRESS;
		try {
			download(body.remoteUrl, new File(body.localUrl));
			message.status = EMMessage.Status.SUCCESS;
		} catch (IOException e) {
			Log.e(TAG, "fetch " + body.remoteUrl, e);
			message.status = EMMessage.Status.FAIL;
		}
	}

	private void poll(Thread self) {
		while (true) {
			String user, userPassword;
			synchronized (this) {
				if (poller != self)
					return;
				user = currentUser;
				userPassword = password;
			}
			try {
				JSONObject answer = post("/im/fetch", new JSONObject().put("user", user).put("password", userPassword));
				connected = answer.optBoolean("ok");
				JSONArray messages = answer.optJSONArray("msgs");
				for (int i = 0; messages != null && i < messages.length(); i++) {
					receive(self, user, EMMessage.fromJson(messages.getJSONObject(i), false));
				}
			} catch (IOException | JSONException e) {
				Log.e(TAG, "fetch", e);
				connected = false;
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void receive(final Thread self, String user, final EMMessage message) {
		message.to = user;
		if (message.body instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.body;
			boolean voice = message.type == EMMessage.Type.VOICE;
			body.localUrl = new File(folder(voice ? "voice" : "image"), message.msgId + "_" + new File(body.fileName).getName()).getPath();
			if (voice)
				fetchFile(message);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					if (poller != self)
						return;
				}
				deliver(message);
			}
		});
	}

	private void deliver(EMMessage message) {
		Intent intent;
		if (message.type == EMMessage.Type.CMD) {
			intent = new Intent(getCmdMessageBroadcastAction()).putExtra("msgid", message.msgId).putExtra("message", message);
		} else {
			getConversation(message.from).addMessage(message);
			intent = new Intent(getNewMessageBroadcastAction()).putExtra("msgid", message.msgId).putExtra("from", message.from)
					.putExtra("type", message.type.ordinal());
		}
		intent.setPackage(context().getPackageName());
		context().sendBroadcast(intent);
	}

	private static String server() throws IOException {
		String address = System.getProperty("aoao.server");
		if (address == null)
			throw new IOException("the system property aoao.server (the chat server's address) is not set");
		return address;
	}

	private static JSONObject post(String path, JSONObject request) throws IOException, JSONException {
		byte[] answer = exchange(new URL(server() + path), request.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(answer, StandardCharsets.UTF_8));
	}

	/** @return the URL the image host gives the file */
	private static String upload(File file) throws IOException, JSONException {
		byte[] answer = exchange(new URL(server() + "/img/upload"), read(new FileInputStream(file)));
		return new JSONObject(new String(answer, StandardCharsets.UTF_8)).getString("url");
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection connection = open(new URL(url));
		try {
			byte[] data = answer(connection);
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	/** POSTs body and gives the answer's bytes */
	private static byte[] exchange(URL url, byte[] body) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return answer(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] answer(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " from " + connection.getURL());
		return read(connection.getInputStream());
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
