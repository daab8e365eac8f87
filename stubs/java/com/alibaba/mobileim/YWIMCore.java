/*
 * Stand-in for Alibaba mobileim (OpenIM)'s YWIMCore (the SDK and its cloud are not served): a working
 * replacement that talks to the stand-in server's chat relay, whose address is the system property
 * "aoao.server" (JSON over HTTP: /im/login, /im/send, /im/fetch with the user's id and password;
 * messages as YWMessage describes).
 *
 * One core is one user's client. login has the relay check the password and answers the IWxCallback
 * on a background thread; then a thread fetches the user's messages every POLL_MILLIS and hands each,
 * on the main thread, to its conversation with the sender (created if missing; transparent messages
 * are kept in none) and to the push listeners. When a fetch fails, the connection listeners hear
 * onDisconnect and onReConnecting, and onReConnected once a fetch works again. Conversations and
 * their messages are kept in memory.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLoader;
import com.alibaba.mobileim.conversation.IYWMessageSender;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWIMCore {
    private static final String TAG = "YWIMCore";
    /** 拉取新消息的间隔 */
    static final int POLL_MILLIS = 1000;
    /** 登录和拉取的超时 */
    static final int TIMEOUT_MILLIS = 10000;
    /** 网络或服务器错误 */
    static final int ERROR_NETWORK = -1;

    private final Map<String, Conversation> conversations = new HashMap<String, Conversation>();
    private final List<IYWPushListener> pushListeners = new CopyOnWriteArrayList<IYWPushListener>();
    private final List<IYWConversationUnreadChangeListener> unreadListeners = new CopyOnWriteArrayList<IYWConversationUnreadChangeListener>();
    private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<IYWConnectionListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userId;
    private String password;
    private volatile YWLoginState state = YWLoginState.idle;
    private Thread poller;

    YWIMCore() {
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public YWLoginState getLoginState() {
        return state;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    private final IYWLoginService loginService = new IYWLoginService() {
        /** 登录（在后台线程回调） */
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            state = YWLoginState.logining;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject answer;
                    try {
                        answer = post("/im/login", account(param.userId, param.password), TIMEOUT_MILLIS);
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "login", e);
                        state = YWLoginState.fail;
                        callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                        return;
                    }
                    if (!answer.optBoolean("ok")) {
                        state = YWLoginState.fail;
                        callback.onError(answer.optInt("code", ERROR_NETWORK), answer.optString("msg"));
                        return;
                    }
                    synchronized (YWIMCore.this) {
                        stopPolling();
                        userId = param.userId;
                        password = param.password;
                        state = YWLoginState.success;
                        poller = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                poll(Thread.currentThread());
                            }
                        }, "YWIMCore-poll");
                        poller.setDaemon(true);
                        poller.start();
                    }
                    callback.onSuccess();
                }
            }).start();
        }

        @Override
        public void logout(IWxCallback callback) {
            synchronized (YWIMCore.this) {
                stopPolling();
                userId = null;
                password = null;
                state = YWLoginState.idle;
            }
            callback.onSuccess();
        }
    };

    private final IYWConversationService conversationService = new IYWConversationService() {
        /** null when there is no conversation with that id */
        @Override
        public YWConversation getConversation(String conversationId) {
            synchronized (conversations) {
                return conversations.get(conversationId);
            }
        }

        @Override
        public YWConversationCreater getConversationCreater() {
            return creater;
        }

        @Override
        public void addPushListener(IYWPushListener listener) {
            pushListeners.add(listener);
        }

        /** The relay has no tribes: no tribe message arrives, and no tribe conversation is made. */
        @Override
        public YWConversation getTribeConversation(long tribeId) {
            return getConversation(String.valueOf(tribeId));
        }

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            unreadListeners.add(listener);
        }

        @Override
        public int getAllUnreadCount() {
            int count = 0;
            synchronized (conversations) {
                for (Conversation conversation : conversations.values()) {
                    count += conversation.getUnreadCount();
                }
            }
            return count;
        }
    };

    private final YWConversationCreater creater = new YWConversationCreater() {
        @Override
        public YWConversation createConversationIfNotExist(String conversationId) {
            synchronized (conversations) {
                Conversation conversation = conversations.get(conversationId);
                if (conversation == null) {
                    conversation = new Conversation(conversationId);
                    conversations.put(conversationId, conversation);
                }
                return conversation;
            }
        }
    };

    /** The messages with one user, kept in memory. */
    private class Conversation implements YWConversation, IYWMessageLoader, IYWMessageSender {
        private final String conversationId;
        /**
         * Messages are held only in this list and are lost when the process ends, unlike the SDK,
         * which keeps chat history in local storage.
         */
        private final List<YWMessage> messages = new ArrayList<YWMessage>();
        private int unreadCount;

        Conversation(String conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        public IYWMessageLoader getMessageLoader() {
            return this;
        }

        @Override
        public IYWMessageSender getMessageSender() {
            return this;
        }

        @Override
        public synchronized int getUnreadCount() {
            return unreadCount;
        }

        synchronized void addMessage(YWMessage message, boolean unread) {
            messages.add(message);
            if (unread)
                unreadCount++;
        }

        /** 删除本地的全部消息 */
        @Override
        public synchronized void deleteAllMessage() {
            messages.clear();
            unreadCount = 0;
        }

        /** 发送消息（在后台线程回调）；timeout 为秒 */
        @Override
        public void sendMessage(final YWMessage message, final long timeout, final IWxCallback callback) {
            final String user, userPassword;
            synchronized (YWIMCore.this) {
                user = userId;
                userPassword = password;
            }
            if (message.json.optInt("transparent") != 1)
                addMessage(message, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (user == null)
                            throw new IOException("not logged in");
                        JSONObject answer = post("/im/send", account(user, userPassword).put("to", conversationId)
                                .put("msg", message.json), (int) (timeout * 1000));
                        if (!answer.optBoolean("ok")) {
                            callback.onError(answer.optInt("code", ERROR_NETWORK), answer.optString("msg"));
                            return;
                        }
                        message.json.put("id", answer.get("id")).put("time", answer.get("time")).put("from", user);
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "sendMessage", e);
                        callback.onError(ERROR_NETWORK, String.valueOf(e.getMessage()));
                        return;
                    }
                    callback.onSuccess(message);
                }
            }).start();
        }
    }

    private void stopPolling() {
        if (poller != null)
            poller.interrupt();
        poller = null;
    }

    private synchronized boolean current(Thread self) {
        return poller == self;
    }

    private void poll(Thread self) {
        boolean connected = true;
        while (true) {
            String user, userPassword;
            synchronized (this) {
                if (poller != self)
                    return;
                user = userId;
                userPassword = password;
            }
            int code = ERROR_NETWORK;
            String error = null;
            try {
                JSONObject answer = post("/im/fetch", account(user, userPassword), TIMEOUT_MILLIS);
                JSONArray messages = answer.optJSONArray("msgs");
                if (!answer.optBoolean("ok")) {
                    code = answer.optInt("code", ERROR_NETWORK);
                    error = answer.optString("msg");
                }
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    receive(self, new YWMessage(messages.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "fetch", e);
                error = String.valueOf(e.getMessage());
            }
            if (connected != (error == null)) {
                connected = error == null;
                connectionChanged(self, code, error);
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(final Thread self, final YWMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!current(self))
                    return;
                boolean kept = message.json.optInt("transparent") != 1;
                if (kept)
                    ((Conversation) creater.createConversationIfNotExist(message.getAuthorUserId())).addMessage(message, true);
                // The contact handed to push listeners carries nothing in this stub, unlike the
                // SDK, whose IYWContact gives the sender through getUserId; here the sender is
                // known only from message.getAuthorUserId().
                IYWContact contact = new IYWContact() {
                };
                for (IYWPushListener listener : pushListeners) {
                    listener.onPushMessage(contact, message);
                }
                if (!kept)
                    return;
                for (IYWConversationUnreadChangeListener listener : unreadListeners) {
                    listener.onUnreadChange();
                }
            }
        });
    }

    private void connectionChanged(final Thread self, final int code, final String error) {
        synchronized (this) {
            if (poller != self)
                return;
            state = error == null ? YWLoginState.success : YWLoginState.disconnect;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!current(self))
                    return;
                for (IYWConnectionListener listener : connectionListeners) {
                    if (error == null) {
                        listener.onReConnected();
                    } else {
                        listener.onDisconnect(code, error);
                        listener.onReConnecting();
                    }
                }
            }
        });
    }

    private static JSONObject account(String user, String password) throws JSONException {
        return new JSONObject().put("user", user).put("password", password);
    }

    private static JSONObject post(String path, JSONObject request, int timeoutMillis) throws IOException, JSONException {
        String address = System.getProperty("aoao.server");
        if (address == null)
            throw new IOException("the system property aoao.server (the chat server's address) is not set");
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(address + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
