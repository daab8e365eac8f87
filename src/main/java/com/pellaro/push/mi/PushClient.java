/*
 * Starts the vendor push registration at app start and pairs the registration id with the next
 * login callback, whichever of the two arrives first.
 */
package com.pellaro.push.mi;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.pellaro.push.GreatPushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

// 厂商推送登记到 pushId 后，把 "MI-"+pushId 交给登录回调
public class PushClient implements GreatPushClient {
  private static final String APP_ID = "YOUR_MI_APP_ID";
  private static final String APP_KEY = "YOUR_MI_APP_KEY";
  private static String mPushId = null;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    // Registration runs in the SDK; the id comes back through PushReceiver.
    MiPushClient.registerPush(application, APP_ID, APP_KEY);
  }

  @Override
  public void onActivityStart(Activity activity) {
  }

  /**
   * Package-private: PushReceiver calls it with the registration result.
   */
  static void onRegisterDone(String pushId) {
    mPushId = pushId;
    _doSetUserId();
  }

  private static void _doSetUserId() {
    // The callback is dropped after one call, so a second doLogin is needed for another id
    // delivery.
    if (mPushId != null && loginCallback != null) {
      loginCallback.invoke("MI-" + mPushId);
      loginCallback = null;
    }
  }

  @Override
  public void doLogin(String userId, Callback callback) {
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
