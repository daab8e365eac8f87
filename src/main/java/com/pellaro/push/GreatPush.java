/*
 * Chooses one vendor push client at app start and forwards lifecycle, login, logout and
 * notification calls to it. It also passes received push messages to the React Native side as
 * events. onAppStart must run first: until then the other entry points skip the client, and
 * doLogin answers with an empty string. The chosen client sits in a static field shared by every
 * caller.
 */
package com.pellaro.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.push.mi.PushClient;
import com.pellaro.react.GreatPackage;
import com.pellaro.utils.SystemUtils;

public class GreatPush {
  private static GreatPushClient PushClient = null;
  private static boolean is4Test = false;

  public static void onAppStart(Application application) {
    String DeviceSys = SystemUtils.getSystem(application);
    // Keys are the values SystemUtils.getSystem returns; "vivo" uses the vivo client only when
    // is4Test is set, and otherwise uses the Umeng client like any unlisted system.
    switch (DeviceSys) {
      case "MI":
        PushClient = new PushClient();
        break;
      case "HW":
        PushClient = new com.pellaro.push.huawei.PushClient();
        break;
      case "OPPO":
        PushClient = new com.pellaro.push.oppo.PushClient();
        break;
      case "MEIZU":
        PushClient = new com.pellaro.push.meizu.PushClient();
        break;
      case "vivo":
        PushClient = is4Test ? new com.pellaro.push.vivo.PushClient() : new com.pellaro.push.umeng.PushClient();
        break;
      default:
        PushClient = new com.pellaro.push.umeng.PushClient();
        break;
    }
    PushClient.onAppStart(application);
  }

  public static void onActivityStart(Activity activity) {
    if (PushClient != null) {
      PushClient.onActivityStart(activity);
    }

    //启动服务
    Intent intent = new Intent(activity, BGHeartService.class);
    // Each activity start also starts the polling service; when the service is already running,
    // the call reaches it again instead of creating a second one.
    activity.startService(intent);
  }

  public static void onMessageRcv(String account, String alias, String topic, String message, String srcKey) {
    WritableMap msg = Arguments.createMap();
    msg.putString("account", account);
    msg.putString("alias", alias);
    msg.putString("topic", topic);
    msg.putString("srcKey", srcKey);
    msg.putString("message", message);
    System.out.print("onMessageRcv" + account + "," + srcKey + message);
    // React Native listeners receive all five fields under the "evt_im_push_rcv" event name.
    GreatPackage.sendEvent("evt_im_push_rcv", msg);
  }


  public static void doLogin(String userId, Callback callback) {
    if (is4Test) {
      String DeviceSys = SystemUtils.getSystem(MainActivity.activity);
      SystemUtils.doNotice("DeviceSys", DeviceSys);
    }
    if (PushClient == null) {
      callback.invoke("");
    } else {
      PushClient.doLogin(userId, callback);
    }
  }


  public static void doLogout(String userId) {
    if (PushClient != null) {
      PushClient.doLogout(userId);
    }
  }

  public static void clearNotification() {
    if (PushClient != null) {
      PushClient.clearNotification();
    }
    MainActivity.cancelNotification();
  }
}
