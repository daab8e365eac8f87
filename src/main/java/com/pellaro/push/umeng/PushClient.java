/*
 * Registers with the push agent at app start. The device token it returns and the login callback
 * meet in two static fields, and the prefixed token goes out as soon as both are there.
 */
package com.pellaro.push.umeng;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.pellaro.push.GreatPushClient;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

// 厂商推送登记到 pushId 后，把 "UM-"+pushId 交给登录回调
public class PushClient implements GreatPushClient {
  private static String mPushId = null;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    // The device token from a successful registration serves as the push id.
    PushAgent.getInstance(application).register(new IUmengRegisterCallback() {
      @Override
      public void onSuccess(String deviceToken) {
        onRegisterDone(deviceToken);
      }
    });
  }

  @Override
  public void onActivityStart(Activity activity) {
  }

  static void onRegisterDone(String pushId) {
    mPushId = pushId;
    _doSetUserId();
  }

  private static void _doSetUserId() {
    // The callback is cleared after the one call, so each doLogin gets the id at most once.
    if (mPushId != null && loginCallback != null) {
      loginCallback.invoke("UM-" + mPushId);
      loginCallback = null;
    }
  }

  @Override
  public void doLogin(String userId, Callback callback) {
    // If the token is already known, the callback fires right away; otherwise it waits for
    // registration.
    loginCallback = callback;
    _doSetUserId();
  }

  @Override
  public void doLogout(String userId) {
  }

  @Override
  public void clearNotification() {
  }
}
