/* Plain stand-in for OPPO (HeyTap) push, which is not served: called members only. register answers the callback with
   this phone's registerID. */
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.UUID;

public class HeytapPushManager {
    private static final String registerId = UUID.randomUUID().toString().replace("-", "");

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(0, registerId);
    }
}
