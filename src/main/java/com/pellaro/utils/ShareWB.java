/*
 * Runs Weibo login through SSO and Weibo text sharing, settling a React Native promise held in a
 * static field. getAuthInfo wraps an SsoHandler in ActivityResult and stores it as
 * MainActivity.weiboSsoHandler, so activity results reach authorizeCallBack, which reports to
 * AuthListener. shareToWeiBo registers the app, publishes itself as MainActivity.mShareWB and
 * sends a text message; the reply returns through onNewIntent and handleWeiboResponse to
 * onResponse. registerApp must have run before onNewIntent, since that method uses mWeiboShareAPI.
 */
package com.pellaro.utils;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class ShareWB implements IWeiboHandler.Response {
	/**
	 * Shared by login and share: the latest getAuthInfo or constructor call decides which promise
	 * the callbacks settle.
	 */
	private static Promise _promise;
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
	private static final String SCOPE ="email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
            "invitation_write";
	private static final String APP_SECRET = "YOUR_WEIBO_APP_SECRET";		
	private static IWeiboShareAPI mWeiboShareAPI;

	public static void getAuthInfo(Promise promise){
		// If a handler is already stored, the call returns at once, and the passed promise is
		// neither kept nor settled.
		if (MainActivity.weiboSsoHandler == null){		
			_promise = promise;   
			AuthInfo mAuthInfo = new AuthInfo (MainActivity.activity, APP_KEY, REDIRECT_URL, SCOPE);
			SsoHandler ssoHandler = new SsoHandler (MainActivity.activity, mAuthInfo);
			MainActivity.weiboSsoHandler = new ActivityResult (ssoHandler);
			ssoHandler.authorize (new AuthListener());
		}
	}


	static class ActivityResult implements IActivityResultHandler {
		private SsoHandler ssoHandler;
		public ActivityResult(SsoHandler ssoHandler){
			this.ssoHandler = ssoHandler;
		}
		
		@Override
		public void onActivityResult(int requestCode,int resultCode,Intent intent){
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}
	
	static class AuthListener implements WeiboAuthListener {
	  @Override
	  public void onComplete(Bundle values) { // 从 Bundle 中解析 Token
		  // A valid token resolves uid and userName read from the bundle, each defaulting to an
		  // empty string; otherwise the bundle's code value becomes the rejection message.
		  Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		  WritableMap map = Arguments.createMap();
		  if (mAccessToken.isSessionValid()) {			
			map.putString("uid", values.getString("uid", ""));
			map.putString("userName", values.getString("userName", ""));
			_promise.resolve(map);
		  } else {
			// 授权失败，返回 Code
			_promise.reject("ERROR_CODE", values.getString("code", ""));
		  }
	  }

	  @Override
	  public void onCancel() {
		_promise.reject("CANCEL", "操作被取消");
	  }

	  @Override
	  public void onWeiboException(WeiboException e) {
		_promise.reject("ERROR", e.getMessage());
	  }
	}
	
	public ShareWB(Promise promise){
		_promise = promise;
	}
	
	/**
	 * Creates and registers the share API only on the first call; later calls reuse the static
	 * instance.
	 */
	public static void registerApp(){
		 // 创建微博分享接口实例
		if (mWeiboShareAPI == null){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MainActivity.activity, APP_KEY);
			// 注册第三方应用到微博客户端中
			mWeiboShareAPI.registerApp();
		}
	}

	public void shareToWeiBo(String text, String url){
		registerApp();
		MainActivity.mShareWB = this;
		
		// 初始化微博的分享消息
		TextObject textObject = new TextObject();
        textObject.text = text;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
 
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

		System.out.println("shareToWeiBo:" + text);        
        // 发送请求消息到微博，唤起微博分享界面
        	mWeiboShareAPI.sendRequest(MainActivity.activity, request);
		
	}
	
	public void onNewIntent(Intent intent){
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	
	@Override
	public void onResponse(BaseResponse baseResp) {
		System.out.println("shareToWeiBo Resp:" + baseResp);
		if (baseResp != null) {
			// Codes 0, 1 and 2 resolve with OK, reject as CANCEL or reject as ERR; any other code,
			// or a null response, leaves the promise unsettled.
			switch (baseResp.errCode) {
				case 0:
					_promise.resolve("OK");
					break;
				case 1:
					_promise.reject("CANCEL", "");
					break;
				case 2:
					_promise.reject("ERR", "");
					break;
			}
		}
	}
	
}
