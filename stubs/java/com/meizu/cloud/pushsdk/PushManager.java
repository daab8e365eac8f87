/* Plain stand-in for Meizu Flyme push, which is not served: called members only. register hands this phone's pushId
   to the app's MzPushMessageReceiver in a REGISTER.FEEDBACK broadcast. */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import java.util.UUID;

public class PushManager {
    private static final String pushId = UUID.randomUUID().toString().replace("-", "");

    public static void register(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK")
                .setPackage(context.getPackageName()).putExtra("pushId", pushId));
    }
}
