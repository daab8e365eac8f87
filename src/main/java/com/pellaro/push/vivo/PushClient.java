/*
 * Switches the vendor push on at app start. The id reaches this class through onRegisterDone, and
 * it is paired with the next login callback in the two static fields, whichever of the two arrives
 * first.
 */
package com.pellaro.push.vivo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.pellaro.push.GreatPushClient;
import com.vivo.push.IPushActionListener;

// 厂商推送登记到 pushId 后，把 "VIVO-"+pushId 交给登录回调
public class PushClient implements GreatPushClient {
  private static String mPushId = null;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    // The client is set up first, then push is switched on.
    com.vivo.push.PushClient.getInstance(application).initialize();
    com.vivo.push.PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
      @Override
      public void onStateChanged(int state) {
      }
    });
  }

  @Override
  public void onActivityStart(Activity activity) {
  }

  /**
   * Stores the id, then tries to finish a login that is already waiting.
   */
  public static void onRegisterDone(Context context, String pushId) {
    mPushId = pushId;
    _doSetUserId();
  }

  private static void _doSetUserId() {
    // Both must be present, and the callback is cleared after its one call.
    if (mPushId != null && loginCallback != null) {
      loginCallback.invoke("VIVO-" + mPushId);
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
