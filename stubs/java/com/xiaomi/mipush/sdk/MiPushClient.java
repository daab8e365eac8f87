/* Plain stand-in for Xiaomi MiPush, which is not served: called members only. registerPush hands this phone's regId
   to the app's PushMessageReceiver in a RECEIVE_MESSAGE broadcast with command "register". */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class MiPushClient {
    private static final String regId = UUID.randomUUID().toString().replace("-", "");

    public static void registerPush(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("command", "register").putExtra("regId", regId));
    }
}
