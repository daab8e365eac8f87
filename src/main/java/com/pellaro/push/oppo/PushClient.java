/*
 * Starts the vendor push registration at app start. The SDK's register callback stores the id, and
 * the id is handed to the login callback once both have arrived, in whichever order.
 */
package com.pellaro.push.oppo;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.pellaro.push.GreatPushClient;

// 厂商推送登记到 pushId 后，把 "OPPO-"+pushId 交给登录回调
public class PushClient implements GreatPushClient {
  private static final String APP_KEY = "YOUR_OPPO_APP_KEY";
  private static final String APP_SECRET = "YOUR_OPPO_APP_SECRET";
  private static String mPushId = null;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    // The result arrives asynchronously in onRegister, not as a return value.
    HeytapPushManager.register(application, APP_KEY, APP_SECRET, new ICallBackResultService() {
      @Override
      public void onRegister(int responseCode, String registerId) {
        // registerId becomes the push id and may complete a login that is already waiting.
        onRegisterDone(registerId);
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
    // A login made before registration waits here until the id arrives; a registration made before
    // login waits for doLogin.
    if (mPushId != null && loginCallback != null) {
      loginCallback.invoke("OPPO-" + mPushId);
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
