/* Plain stand-in for Huawei HMS push and its HMSAgent kit, which are not served: called members only. Connecting
   always succeeds; getToken hands this phone's token to the app's PushReceiver in a REGISTRATION broadcast. */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import java.util.UUID;

public class HMSAgent {
    private static Application application;

    public static boolean init(Application application) {
        HMSAgent.application = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static class Push {
        private static final String token = UUID.randomUUID().toString().replace("-", "");

        public static void getToken(GetTokenHandler handler) {
            application.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                    .setPackage(application.getPackageName()).putExtra("device_token", token));
            handler.onResult(0);
        }
    }
}
