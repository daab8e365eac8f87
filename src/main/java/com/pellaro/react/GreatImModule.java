/*
 * Bridges React Native to the IM SDK as the JS module "GRNGreatIM", turning SDK callbacks into
 * promise results and emitted events. onInitApp sets up the SDK once per app, either at startup or
 * lazily from doLogin. doLogin creates a fresh imCore, attaches connection, push and unread
 * listeners to it, and then logs in. Every other method uses that imCore, so doLogin must run
 * first. Failures from login, logout and send are rejected through onReject in a single string
 * format.
 */
package com.pellaro.react;

import android.app.Application;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.wxlib.util.SysUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.EventEmitter;

@SuppressWarnings("unused")
public class GreatImModule extends ReactContextBaseJavaModule {
    private static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Passed as the timeout argument of every send in doSendAction.
     */
    private static final int TIMEOUT = 120;

    /**
     * Static, so it is shared by all module instances; doLogin checks it to run onInitApp lazily
     * when the app has not already called it.
     */
    private static boolean hasInit = false;
    /**
     * Id of the last private message emitted; static, so it carries across logins and starts as an
     * empty string.
     */
    private static String lastMsgIdRaise = "";

    /**
     * Null until the first doLogin and replaced on every later login.
     */
    private YWIMCore imCore;
    private EventEmitter eventEmitter;

    public GreatImModule(ReactApplicationContext reactContext) {
        super(reactContext);

        eventEmitter = new EventEmitter(reactContext);
    }

    @Override
    public String getName() {
        return "GRNGreatIM";
    }

    /**
     * hasInit is set before the process checks, so doLogin will not retry init even when this
     * process skipped YWAPI.init.
     */
    public static void onInitApp(Application app) {
        hasInit = true;

        SysUtil.setApplication(app);

        // The SDK's service process returns here, so only the main process calls YWAPI.init.
        if (SysUtil.isTCMSServiceProcess(app)) {
            return;
        }

        if (SysUtil.isMainProcess()) {
            YWAPI.init(app, APP_KEY);
        }
    }

    @ReactMethod
    public void doLogin(String iKey, String pwd, Promise promise) {
        if (!hasInit) {
            // Lazy path that takes the Application from the static MainActivity.activity.
            onInitApp(MainActivity.activity.getApplication());
        }
        imCore = YWAPI.createIMCore(iKey, APP_KEY);
        // Listeners go on the new core before the login call starts, so they are in place for
        // whatever the login triggers.
        doListenAction();

        IYWLoginService service = imCore.getLoginService();
        YWLoginParam param = YWLoginParam.createLoginParam(iKey, pwd);
        service.login(param, new IWxCallback() {
            @Override
            public void onSuccess(Object... args) {
                promise.resolve(null);
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {
                onReject(promise, i, s);
            }
        });
    }

    @ReactMethod
    public void isCurrentLogined(Promise promise) {
        // A null imCore counts as idle, so calling this before any login rejects instead of
        // throwing.
        YWLoginState state = imCore == null ? YWLoginState.idle : imCore.getLoginState();

        if (state.equals(YWLoginState.success)) {
            promise.resolve("1");
        } else {
            // The reject code is the state's numeric value as a string, and the message is empty.
            promise.reject(state.getValue() + "", "");
        }
    }

    @ReactMethod
    public void doLogout(Promise promise) {
        // Dereferences imCore, so it needs an earlier doLogin.
        IYWLoginService service = imCore.getLoginService();
        service.logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... args) {
                promise.resolve(null);
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {
                onReject(promise, i, s);
            }
        });
    }

    @ReactMethod
    public void sendMessage(String iKey, String content, String summary, Promise promise) {
        // Flag 0 is the only difference from sendCmdMessage, which passes 1 as the transparent
        // flag.
        _sendMessage(iKey, content, summary, 0, promise);
    }

    @ReactMethod
    public void sendCmdMessage(String iKey, String content, String summary, Promise promise) {
        _sendMessage(iKey, content, summary, 1, promise);
    }

    private void _sendMessage(String iKey, String content, String summary, int flag, Promise promise) {
        YWCustomMessageBody body = new YWCustomMessageBody();

        body.setContent(content);
        body.setSummary(summary);
        body.setTransparentFlag(flag);

        // The body becomes a custom message, which doSendAction sends to the peer iKey.
        YWMessage message = YWMessageChannel.createCustomMessage(body);
        doSendAction(iKey, message, promise);
    }

    @ReactMethod
    public void clearMessages(String iKey) {
        // Deletes the stored messages of that conversation; there is no promise, so the caller
        // gets no completion signal.
        YWConversation conversation = imCore.getConversationService().getConversation(iKey);

        conversation.getMessageLoader().deleteAllMessage();
    }

    private void doSendAction(final String iKey, final YWMessage message, final Promise promise) {
        // The promise is settled later from the send callback, not when this method returns.
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IYWConversationService service = imCore.getConversationService();
                YWConversationCreater creater = service
                        .getConversationCreater();
                // The first send to iKey creates the conversation, and later sends reuse it.
                YWConversation conversation = creater.createConversationIfNotExist(iKey);
                conversation.getMessageSender().sendMessage(message, TIMEOUT, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        promise.resolve(null);
                    }

                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onError(int code, String msg) {
                        onReject(promise, code, msg);
                    }
                });
            }
        });
    }

    private static void onReject(Promise promise, int code, String msg) {
        // For example, code 6 and msg "timeout" give {"code":"6","msg":"timeout"}, used as the
        // reject code, while msg alone becomes the reject message.
        String resp = "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
        promise.reject(resp, msg);
    }

    /**
     * Attaches three listeners to the current imCore; each login calls this again for the new
     * core.
     */
    private void doListenAction() {
        imCore.addConnectionListener(new IYWConnectionListener() {
            @Override
            public void onDisconnect(int errCode, String description) {
                // Connection events carry no payload, only the event name.
                eventEmitter.raiseEvent("GRN_IM_onDisconnect");
            }

            @Override
            public void onReConnecting() {
                eventEmitter.raiseEvent("GRN_IM_onReConnecting");
            }

            @Override
            public void onReConnected() {
                eventEmitter.raiseEvent("GRN_IM_onReConnected");
            }
        });

        imCore.getConversationService().addPushListener(new IYWPushListener() {
            @Override
            public void onPushMessage(IYWContact contact, YWMessage message) {
                WritableMap params = Arguments.createMap();
                // Turned into a string so it can be compared with the static lastMsgIdRaise.
                String msgId = "" + message.getMsgId();

                // skip a message that was already raised
                if (msgId.equals(lastMsgIdRaise)) {
                    // Only the message directly after a raised one is suppressed: ids 42, 42 emit
                    // once, but 42, 43, 42 emit three times.
                    return;
                }
                lastMsgIdRaise = msgId;
                params.putString("id", msgId);
                params.putString("from", message.getAuthorUserId());
                params.putString("time", "" + message.getTimeInMillisecond());
                params.putString("content", message.getContent());

                // Every field is sent as a string, including the id and the millisecond time.
                eventEmitter.raiseEvent("IM_ON_NEW_MESSAGE", params);
            }


            @Override
            public void onPushMessage(YWTribe tribe, YWMessage message) {
                // Group messages emit only the event name, with no message data.
                eventEmitter.raiseEvent("GRN_IM_nPushMessageGroup");
                IYWConversationService conversationService = imCore.getConversationService();
                YWConversation tribeConversation = conversationService.getTribeConversation(tribe.getTribeId());
                tribeConversation.getUnreadCount();
            }

        });

        imCore.getConversationService().addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                IYWConversationService conversationService = imCore
                        .getConversationService();
                // 获取当前所有的未读数。
                conversationService.getAllUnreadCount();
            }
        });
    }
}
