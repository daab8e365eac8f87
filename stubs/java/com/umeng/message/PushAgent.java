/* Plain stand-in for Umeng push, which is not served: called members only. register answers the callback with this
   phone's device token. */
package com.umeng.message;

import android.content.Context;
import java.util.UUID;

public class PushAgent {
    private static final PushAgent instance = new PushAgent();
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(deviceToken);
    }
}
