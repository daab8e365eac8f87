/*
 * Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: the ad loader. Each
 * load answers on the main thread with placeholder ads, or with onError when the app id or the
 * code id is empty.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class PlaceholderAdNative implements TTAdNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String appId;

    PlaceholderAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private String missing(AdSlot slot) {
        if (appId == null || appId.isEmpty()) return "appId is empty";
        if (slot.codeId == null || slot.codeId.isEmpty()) return "codeId is empty";
        return null;
    }

    /**
     * The timeout is ignored and onTimeout is never called, while the real SDK gives up after that
     * many milliseconds.
     */
    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        String error = missing(adSlot);
        main.post(() -> {
            if (error != null) listener.onError(-1, error);
            else listener.onSplashAdLoad(new PlaceholderAd(context, adSlot));
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        String error = missing(adSlot);
        main.post(() -> {
            if (error != null) {
                listener.onError(-1, error);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < adSlot.adCount; i++) ads.add(new PlaceholderAd(context, adSlot));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        String error = missing(adSlot);
        main.post(() -> {
            if (error != null) {
                listener.onError(-1, error);
                return;
            }
            listener.onRewardVideoAdLoad(new PlaceholderAd(context, adSlot));
            // Cached is reported at once, while the real SDK reports it after the video is
            // downloaded.
            listener.onRewardVideoCached();
        });
    }
}
