/* Plain stand-in for Xiaomi MiPush, which is not served: called members only. A RECEIVE_MESSAGE broadcast with a
   command goes to onReceiveRegisterResult, one without (extras content, alias, topic, user_account) to
   onReceivePassThroughMessage. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra("regId")));
        } else {
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra("content"), intent.getStringExtra("alias"),
                    intent.getStringExtra("topic"), intent.getStringExtra("user_account")));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
