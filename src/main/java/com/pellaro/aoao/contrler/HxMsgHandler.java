/*
 * Routes incoming chat messages and sends outgoing text, sticker, image, voice and cmd messages
 * through the EaseMob chat SDK. An ordinary incoming message moves its sender forward in the home
 * grid and notifies ChatActivity. A cmd message is dispatched by its action string. Each user send
 * first passes beforeSendToUser, which checks the connection and login and applies the shared rate
 * limiter. It then builds the message, lets the caller decorate it through onBoxMsg, adds it to
 * the conversation, raises the chat count and sends it. The SDK callbacks go to onSendMsgSucc or
 * onSendMsgError. sendCmdMessage skips the checks.
 */
package com.pellaro.aoao.contrler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.activity.ChatActivity;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.activity.YrqlActivity;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.UserBtn;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;

import java.io.File;
import java.util.Map;

public class HxMsgHandler {
	final private static String TAG = "DM_HxMsgHandler";
	
	/**
	 * One limiter is shared by all user sends. Each sendAble call records an attempt, even one it
	 * refuses; after a refusal sends are locked for 10 s.
	 */
	private static MsgTimeContrler timeContrler = new MsgTimeContrler();
	/****************************************************************
	 * 前台活动处理消息
	 ****************************************************************/
	public static void HandleFrontMsg(final String from, final EMMessage message){
		final BaseActivity activity = Core.getActivityOn();
		// The work runs on the UI thread of the current activity, because popUser changes the
		// adapter and scrolls the grid.
		activity.runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if("hxaoao".equals(from)){
					// Messages from "hxaoao" are assumed to carry a text body and are shown only
					// as a toast.
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					if(txtBody != null)
						activity.toast("恋爱君：" + txtBody.getMessage() );
				}else{
					HomeContrler.usrBtnAdapter.popUser(from);
					ChatActivity.onNewMsg(from);
				}
			}
		});
	}
	
	/**
	 * 
	 * 
	 * 透传消息
	 * @param context
	 * @param intent
	 */
	public static void handleCmdMsg(Context context, Intent intent) {
		// The message arrives as the "message" parcelable extra, and its body must be a
		// CmdMessageBody.
		final EMMessage message = intent.getParcelableExtra("message");
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		String action = cmdMsgBody.action; //获取自定义action
		Log.v(TAG,"透传消息：" + message.toString() + ",action"+action);
		if("yrql_like".equals(action)){
			// Looks for the visible button whose HuanXin id is "btnYrql". The flag is set only
			// while the yrql activity is not in front, and getView reads it to pick the image for
			// specialBtn 3.
			UserBtn yrqlBtn = UsrBtnAdapter.getUserBtn("btnYrql");
			if(yrqlBtn != null)
				yrqlBtn.showYrqlLoveTick();
			if(!Core.isYrqlActivityOn()){
				UserBtn.hasYrqlLikeMe = true;
			}
		}else if("yrql_match".equals(action)){ //恋爱区匹配成功
			try{
				YrqlActivity.handledYrqlMatchMsg(message);
			}catch(Exception ec){
				Log.e(TAG, "yrql_match", ec);
			}
		} else if("yrql_req_keep".equals(action)){  //好友请求继续聊天
		} else if("yrql_req_keep_rsl".equals(action)){ //收到了匹配者的好友请求响应
		} else if(action.startsWith("friend_change")){ //手动 加上 删除好友
			if(Core.mainActivity != null)
				Core.mainActivity.handleFriendChange(message, action);
		} else if("yrql_task_finish".equals(action)){ //任务完成消息
			YrqlApi.handledYrqlTaskFinishMsg(message);
		} else if("msg_disable_as_too_much".equals(action)){ //消息过多，被限制发言了
			try {
				// The "fromUser" attribute is read here; if it is missing, the exception is only
				// printed.
				String msg = message.getStringAttribute("fromUser") + "消息很多哦，Ta已被禁言10秒钟，觉得骚扰可删除好友";
				Core.toastTry(msg);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * onBoxMsg runs before the message is stored and sent, so attributes set there go out with it.
	 * onE gets null when a check fails, or the SDK error text. onS gets null on success.
	 */
	public interface OnSendMessage{
		public void onBoxMsg(EMMessage message);
		public void onE(Object msg);
		public void onS(Object msg);
	}
	/**
	 * On each refusal a toast is shown, onE(null) is called and false is returned; callers then
	 * return without sending.
	 */
	private static boolean beforeSendToUser(OnSendMessage onSend ){
		//连接上，加上已登录才能发消息
		if(!EMChatManager.getInstance().isConnected() || !EMChat.getInstance().isLoggedIn()) {
			Core.toastTry("发送消息失败，没连上聊天服务器，请重新登录");
			if(onSend != null) onSend.onE(null);
			return false;
		}
		String disableStr = timeContrler.sendAble();
		if(disableStr != null) {
			Core.toastTry(disableStr);
			if(onSend != null) onSend.onE(null);
			return false;
		}
		
		return true;
	}
	private static void onSendMsgError(int code, String error, final  OnSendMessage cb, JsonUser tarUsr, EMMessage message){
		Log.e(TAG, "send msg Error:" + code + "," + error);
		
		// When a callback is given, it handles the error and no toast is shown. Errors from UAgent
		// and ChatActivity below are swallowed.
		if(cb != null) cb.onE(error);
		else Core.toastTry("发送消息失败:" + error);
		
		try{
			UAgent.raise("sendMsgFail");
			ChatActivity.onMessageCountChange(false);
		}catch(Exception ec){
		}
	}

	private static void onSendMsgSucc( final OnSendMessage cb, JsonUser tarUsr, EMMessage message){
		String msgType = "TEXT";
		// IMAGE maps to "PHOTOMSG", VOICE to "VOICE", and every other type stays "TEXT".
		switch(message.getType()){
		case IMAGE: msgType = "PHOTOMSG"; break;
		case VOICE: msgType = "VOICE"; break;
		}
		UAgent.raiseOnSendMsg(msgType);
		if(tarUsr.isYrql()){
			UAgent.raiseOnSendToLover(msgType);
		}else if("guideaoao".equals(tarUsr.getHuanXinId())){
			UAgent.raiseOnSendToAoao(msgType);
			String diaNum = null; //自动回复数字
			String msgPost = null;
			if("TEXT".equals(msgType)){
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				String msg = txtBody.getMessage();
				if(msg != null){
					Map<String, String[]> keyMap = JsonLoginRsl.getAutoReplyKeyMap();
					for(Map.Entry<String, String[]> entry : keyMap.entrySet()){
						for(String str : entry.getValue()){
							Log.e(TAG, "str:" + str + ",msg:" + msg);
							if(msg.indexOf(str) >= 0 ){
								diaNum = entry.getKey();
								msgPost = msg;
								Log.e(TAG, ",key:" + diaNum);
								break;
							}
						}
						// Stops the outer loop once an inner match has set diaNum.
						if(diaNum != null) break;
					}//for
				}//if(msg != null):
			}
			//如果找不到自动回复，用第一个，第二个
			if(diaNum == null ){
				// With no match, the first such send gives "1001" and stores "1", the second gives
				// "1002" and stores "2", and later ones give "N". msgPost stays null in all three
				// cases.
				String times = Core.getAttr(AttrKeys.SYS_HELPER_ASK_TIMES);
				if(TextUtils.isEmpty(times) || "0".equals(times)) {
					diaNum = "1001";
					Core.setAttr(AttrKeys.SYS_HELPER_ASK_TIMES, "1");
				}else if("1".equals(times)){
					diaNum = "1002";
					Core.setAttr(AttrKeys.SYS_HELPER_ASK_TIMES, "2");
				}else {
					diaNum = "N";
				}
			}
			
			final String dNum = diaNum;
			final String msgpost = msgPost;
			// Goes through Core.mainActivity, so that activity must exist when a send succeeds.
			Core.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserApi.askSysHelper(dNum, msgpost);
				}
			});
		}
		MainActivity.voice(MainActivity.myVoice.sendCompletedVoice);
		try{ ChatActivity.onMessageCountChange(false); }catch(Exception ec){ }
		// The callback hears of success only after the stats, the helper request, the sound and
		// the count update.
		if(cb != null) cb.onS(null);
	}
	
	public static void sendTextMessage(final JsonUser tarUsr, final  String text, final OnSendMessage onSend){
		if(!beforeSendToUser(onSend))
			return;
		
		// Blank text is refused only after the rate limiter has recorded the attempt, and onE is
		// not called.
		if(text == null || TextUtils.isEmpty(text.trim())) {
			Core.toastTry("不能发送空白信息");
			return;
		}
		final EMConversation conversation = EMChatManager.getInstance().getConversation(tarUsr.getHuanXinId());
		 final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		 TextMessageBody txtBody = new TextMessageBody(text);
		 message.addBody(txtBody);
		 //设置接收人  
		 message.setReceipt(tarUsr.getHuanXinId());
		 // The caller decorates the message before it is stored locally, so the stored copy keeps
		 // the same attributes.
		 if(onSend != null) onSend.onBoxMsg(message);
		 conversation.addMessage(message);
		 // The count is raised before sending; success and error both call
		 // onMessageCountChange(false).
		 ChatActivity.onMessageCountChange(true);
		  //发送消息  
		 EMChatManager.getInstance().sendMessage(message, new EMCallBack() {//回调 	
			@Override
			public void onSuccess() {
				HxMsgHandler.onSendMsgSucc(onSend, tarUsr, message);
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int code, String error) {
				HxMsgHandler.onSendMsgError(code, error, onSend, tarUsr, message);
			}
		});	
	}
	
	public static void sendStickerMessage(final JsonUser tarUsr, final String stickerName, final String stickerCode){
		// The sticker is sent as text "[表情]" with its name and code as attributes added in
		// onBoxMsg; a send error is shown as a toast, as for a message sent without a callback.
		sendTextMessage(tarUsr, "[表情]", new OnSendMessage() {
			@Override
			public void onS(Object msg) {
			}
			
			@Override
			public void onE(Object msg) {
				if(msg != null) Core.toastTry("发送消息失败:" + msg);
			}
			
			@Override
			public void onBoxMsg(EMMessage message) {
				message.setAttribute("extendType", "sticker");
				message.setAttribute("stickerName", stickerName);
				message.setAttribute("stickerCode", stickerCode);
			}
		});
	}
	
	/**
	 * 发送图片
	 * @param tarUsr
	 * @param file
	 */
	public static void sendImageMessage(final JsonUser tarUsr, final File file, String text, final OnSendMessage onSend){
		if(!beforeSendToUser(onSend))
			return;
		
		final EMConversation conversation = EMChatManager.getInstance().getConversation(tarUsr.getHuanXinId());
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        ImageMessageBody body = new ImageMessageBody(file);
        message.addBody(body);
        message.setReceipt(tarUsr.getHuanXinId());
        // The caption is carried as the "text" attribute instead of a text body.
        message.setAttribute("text", text);
        if(onSend != null) onSend.onBoxMsg(message);
        conversation.addMessage(message);
        ChatActivity.onMessageCountChange(true);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				HxMsgHandler.onSendMsgSucc(onSend, tarUsr, message);		
			}

			@Override
			public void onProgress(int progress, String status) {
				// Each progress report schedules the file for deletion when the JVM exits.
				file.deleteOnExit();
			}

			@Override
			public void onError(int code, String error) {
				HxMsgHandler.onSendMsgError(code, error, onSend, tarUsr, message);
			}
        });
	}
	
    public static void sendVoiceMessage(final JsonUser tarUsr, final String filePath, final String fileName, String length, boolean isResend, final OnSendMessage onSend){
		if(!beforeSendToUser(onSend))
			return;
		
		final File file = new File(filePath);
    	// A missing file calls onE(null) and sends nothing.
    	if(!file.exists()) {
    		if(onSend != null) onSend.onE(null);
    		return;
    	}
    	
        try {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setReceipt(tarUsr.getHuanXinId());// 取得声音文件长度
            // A non-numeric length throws here. The exception is only printed and no callback
            // runs.
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);
    		if(onSend != null) onSend.onBoxMsg(message);
    		EMConversation conversation = EMChatManager.getInstance().getConversation(tarUsr.getHuanXinId());
  			//把消息加入到此会话对象中  
    		conversation.addMessage(message);
    		ChatActivity.onMessageCountChange(true);
    		  //发送消息  
    		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {//回调 	
    			@Override
    			public void onSuccess() {
    				HxMsgHandler.onSendMsgSucc(onSend, tarUsr, message);
    			}

    			@Override
    			public void onProgress(int arg0, String arg1) {
    				file.deleteOnExit();
    			}

    			@Override
    			public void onError(int code, String error) {
    				HxMsgHandler.onSendMsgError(code, error, onSend, tarUsr, message);
    			}
    		});	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    	
    /**
     * attrsMap alternates keys and values, such as ("k1", "v1", "k2", "v2"), so it must have even
     * length. Unlike user sends, cmd messages skip the connection and rate checks.
     */
    public static void sendCmdMessage(String tarHxId, String cmd, final DmCallback cb, String... attrsMap){
    	EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);//创建一条透传消息
		CmdMessageBody cmdBody = new CmdMessageBody(cmd);
		cmdMsg.setReceipt(tarHxId);
		for(int i=0; i<attrsMap.length; i+=2){
			cmdMsg.setAttribute(attrsMap[i], attrsMap[i+1]);
		}
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg,new EMCallBack() {//回调
		@Override
		public void onSuccess() {
			if(cb != null)cb.onSucc(null);
		}
		@Override
		public void onProgress(int progress, String status) {
		}
		@Override
		public void onError(int code, final String error) {
			Log.e(TAG, "SendCmdError:" + error);
			if(cb != null)cb.onError(error);
		}
		});//发送消息
	}
}
