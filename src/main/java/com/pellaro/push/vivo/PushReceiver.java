/*
 * Handles vivo push callbacks: a notification tap is only logged with its message id and skip
 * content, and a new registration id is logged, then passed with the context first to this
 * package's PushClient.onRegisterDone.
 */
package com.pellaro.push.vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushReceiver extends OpenClientPushMessageReceiver
{
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        Log.d("VIVO_PUSH", "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString);
    }

    @Override
    public void onReceiveRegId(Context context, String regId){
        Log.d("PushMessageReceiver", "onReceiveRegId regId = " + regId);
        PushClient.onRegisterDone(context, regId);
    }
}
