/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
