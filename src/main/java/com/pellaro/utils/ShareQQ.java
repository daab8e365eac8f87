/*
 * Runs QQ login and QQ sharing through the Tencent SDK and settles a React Native promise with the
 * outcome. getAuthInfo and shareToQQFriends set actionType, then start an SDK call whose callbacks
 * all land in the one qqListener. getAuthInfo also registers this object as
 * MainActivity.tencentHandler, so activity results reach onActivityResult and then the SDK. Login
 * completes in two rounds, token then user info, which hasQQLogin tells apart. The handler is
 * cleared on every completion, error or cancel.
 */
package com.pellaro.utils;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareQQ implements IActivityResultHandler {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Static, so each new ShareQQ replaces the promise that every listener callback settles.
	 */
	private static Promise _promise;
	private Tencent mTencent;
	private boolean hasQQLogin = false;
	/**
	 * 0 means a login is pending and 1 means a share is pending; doComplete branches on it.
	 */
	private int	actionType = 0;
	private BaseUiListener qqListener = new BaseUiListener();
	
	public ShareQQ(Promise promise)
	{
		_promise = promise;
	}	
	
	public void getAuthInfo()
	{
		actionType = 0;
		mTencent = Tencent.createInstance(APP_ID, MainActivity.activity.getApplicationContext());  
      		MainActivity.tencentHandler = this;
      		// With a valid stored session the token round is skipped: hasQQLogin is set first, so
      		// the user-info reply goes straight to the resolving branch.
      		if (!mTencent.isSessionValid()) {  
      			mTencent.login(MainActivity.activity, "get_simple_userinfo", qqListener);  
      		}else{
      			//如果已经登录过，则直接获取用户信息，并设置对应的状态标识  
        		hasQQLogin = true;
        		UserInfo userInfo = new UserInfo(MainActivity.activity, mTencent.getQQToken());
        		userInfo.getUserInfo(qqListener);
        	}  			
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Passes the result to the SDK, which reports back through qqListener.
		Tencent.onActivityResultData(requestCode, resultCode, intent, qqListener);  		
	}
		
	public void shareToQQFriends(String text, String url){
		actionType = 1;
		if (mTencent == null)
			mTencent = Tencent.createInstance(APP_ID, MainActivity.activity.getApplicationContext());
		
		Bundle params = new Bundle();  
		params.putInt("req_type", 1);  
		params.putString("title", text);  
		params.putString("summary", text);  
		params.putString("targetUrl", url);  
		
		mTencent.shareToQQ(MainActivity.activity, params, qqListener);

	}
	
	private class BaseUiListener implements IUiListener {

		@Override  
		public void onComplete(Object response) {          
			doComplete((JSONObject)response);    
		}

		protected void doComplete(JSONObject values) { 
			if (actionType == 0){ //登录动作
				// This is false on the token reply, which stores the openid and token and then
				// requests user info. That reply arrives here again with hasQQLogin true and
				// resolves uid and nickname.
				if(!hasQQLogin){  
				//hasQQLogin标识判断是第几次onComplete  
					try{
						hasQQLogin = true; 

						mTencent.setOpenId(values.getString("openid"));  
						mTencent.setAccessToken(values.getString("access_token"), values.getString("expires_in")); 
						UserInfo userInfo = new UserInfo(MainActivity.activity, mTencent.getQQToken());
						userInfo.getUserInfo(qqListener);  
					}catch(Exception e){   
						e.printStackTrace();
						_promise.reject("授权错误，请重新尝试" + e.getMessage(), "");
					}  
				}else{  
					//是第二次onComplete，即获取到用户信息  
					try {				 
						WritableMap map = Arguments.createMap();			
						map.putString("uid", mTencent.getOpenId());
						map.putString("userName", values.getString("nickname"));
						_promise.resolve(map);				
					} catch(Exception e) {  		
						_promise.reject("授权错误，请重新尝试" + e.getMessage(), "");
					}  		
				}  
			} 
			else
			if (actionType == 1){ //分享动作
				_promise.resolve(values.toString());
			}
			
			MainActivity.tencentHandler = null;
			
		}  

		@Override  
		public void onError(UiError e) {  
			_promise.reject("ERROR", e.errorMessage);
			MainActivity.tencentHandler = null;
		}  

		@Override  
		public void onCancel() {  
			_promise.reject("CANCEL", "");
			MainActivity.tencentHandler = null;
		}

	}
}
