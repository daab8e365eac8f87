/*
 * Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: called members only.
 * No ad service is reached: every load answers with one placeholder ad (PlaceholderAd).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static TTAdManager init(Context context, final TTAdConfig config) {
        adManager = new TTAdManager() {
            @Override
            public void requestPermissionIfNecessary(Context context) {
            }

            @Override
            public String getSDKVersion() {
                return "stand-in";
            }

            @Override
            public TTAdNative createAdNative(Context context) {
                return new PlaceholderAdNative(context, config.getAppId());
            }
        };
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
