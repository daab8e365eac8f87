/*
 * Registers with the vendor push service when the app starts. Registration and login can finish in
 * either order, and the two static fields hold each side's result until both are present.
 */
package com.pellaro.push.meizu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.meizu.cloud.pushsdk.PushManager;
import com.pellaro.push.GreatPushClient;

// 厂商推送登记到 pushId 后，把 "MEIZU-"+pushId 交给登录回调
public class PushClient implements GreatPushClient {
  private static final String APP_ID = "YOUR_MEIZU_APP_ID";
  private static final String APP_KEY = "YOUR_MEIZU_APP_KEY";
  private static String mPushId = null;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    // This only starts registration; the id arrives later through onRegisterDone.
    PushManager.register(application, APP_ID, APP_KEY);
  }

  @Override
  public void onActivityStart(Activity activity) {
  }

  public static void onRegisterDone(String pushId, Context context) {
    mPushId = pushId;
    _doSetUserId();
  }

  private static void _doSetUserId() {
    // Both must be present, and the callback is cleared after use, so it fires at most once per
    // doLogin.
    if (mPushId != null && loginCallback != null) {
      loginCallback.invoke("MEIZU-" + mPushId);
      loginCallback = null;
    }
  }

  @Override
  public void doLogin(String userId, Callback callback) {
    // A later doLogin replaces a callback that has not been called yet.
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
