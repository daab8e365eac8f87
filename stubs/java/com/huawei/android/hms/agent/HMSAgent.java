/* Plain stand-in for Huawei HMS push and its HMSAgent kit, which are not served: called members only. */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static boolean init(Application application) {
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
        }
    }
}
