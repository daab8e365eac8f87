/*
 * Both callbacks come from the push SDK on its own schedule and only pass data on; the receiver
 * keeps no state of its own.
 */
package com.pellaro.push.mi;

import android.content.Context;

import com.pellaro.push.GreatPush;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

// 小米推送的接收器：登记到的 regId 交给 PushClient，透传消息交给 GreatPush 转给 JS
public class PushReceiver extends PushMessageReceiver {
  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    // The first command argument is taken as the registration id.
    PushClient.onRegisterDone(message.getCommandArguments().get(0));
  }

  @Override
  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    GreatPush.onMessageRcv(message.getUserAccount(), message.getAlias(), message.getTopic(), message.getContent(), "MI");
  }
}
