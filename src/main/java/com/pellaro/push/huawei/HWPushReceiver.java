/*
 * Receives push tokens from the Huawei push SDK and hands each one to the Huawei client to
 * complete pending logins.
 */
package com.pellaro.push.huawei;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

public class HWPushReceiver extends PushReceiver {
  @Override
  public void onToken(Context context, String token, Bundle extras) {
    System.out.println("HWPush onToken:" + token);
    PushClient.onRegisterDone(token);
  }
}
