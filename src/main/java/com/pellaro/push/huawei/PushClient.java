/*
 * Connects to Huawei Mobile Services and links the token it delivers to a pending login.
 * onActivityStart connects and requests a token, which arrives later through HWPushReceiver
 * calling onRegisterDone. doLogin answers at once when a token is already known; otherwise it
 * waits for that call. All state is static, so every instance shares it.
 */
package com.pellaro.push.huawei;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.Callback;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.pellaro.push.GreatPushClient;

public class PushClient implements GreatPushClient {
  private static String mUserId = null;
  private static String mPushId = null;
  private static boolean registered = false;
  private static Callback loginCallback = null;

  @Override
  public void onAppStart(Application application) {
    HMSAgent.init(application);
  }

  @Override
  public void onActivityStart(Activity activity) {
    HMSAgent.connect(activity, new ConnectHandler() {
      @Override
      public void onConnect(int rst) {
        System.out.println("HWPush onConnect:" + rst);
        HMSAgent.Push.getToken(new GetTokenHandler() {
          @Override
          public void onResult(int rtnCode) {
            System.out.println("HWPush get token:" + rtnCode);
          }
        });
      }
    });

  }

  static void onRegisterDone(String pushId) {
    registered = true;
    mPushId = pushId;
    if (mUserId != null) {
      _doSetUserId();
    }
  }

  private static void _doSetUserId() {
    if (mPushId != null) {
      if (loginCallback != null) {
        // The callback fires at most once per login, with the token prefixed "HW-", and is then
        // dropped so a later token does not call it again.
        loginCallback.invoke("HW-" + mPushId);
        loginCallback = null;
      }
      if (mUserId != null) {
        mUserId = null;
      }
    }
  }

  @Override
  public void doLogin(String userId, Callback callback) {
    mUserId = userId;
    loginCallback = callback;
    if (registered) {
      _doSetUserId();
    }
  }

  @Override
  public void doLogout(String userId) {
  }

  @Override
  public void clearNotification() {
  }

}
