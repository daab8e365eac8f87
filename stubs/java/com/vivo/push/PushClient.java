/* Plain stand-in for vivo push, which is not served: called members only. turnOnPush answers the listener and hands
   this phone's regId to the app's OpenClientPushMessageReceiver in a RECEIVE broadcast. */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class PushClient {
    private static final String regId = UUID.randomUUID().toString().replace("-", "");
    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context.getApplicationContext());
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .setPackage(context.getPackageName()).putExtra("regId", regId));
        listener.onStateChanged(0);
    }
}
