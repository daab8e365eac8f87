/* Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: called members only. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    void requestPermissionIfNecessary(Context context);

    String getSDKVersion();

    TTAdNative createAdNative(Context context);
}
