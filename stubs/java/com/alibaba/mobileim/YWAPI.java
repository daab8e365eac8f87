/* Stand-in for Alibaba mobileim (OpenIM), which is not served: the SDK's entry (see YWIMCore). */
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {
    /** Nothing to set up: the chat relay's address is the system property "aoao.server". */
    public static void init(Application application, String appKey) {
    }

    /** A new client for the user; it talks to the relay once logged in. */
    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore();
    }
}
