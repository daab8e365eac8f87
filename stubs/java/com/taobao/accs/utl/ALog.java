/* Plain stand-in for Alibaba ACCS's logger, which is not served: called members only. */
package com.taobao.accs.utl;

import android.util.Log;

public class ALog {
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
