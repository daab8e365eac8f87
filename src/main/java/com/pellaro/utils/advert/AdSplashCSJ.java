/*
 * Loads and shows a splash ad whose code id, user id and ref id come from a JavaScript request,
 * using the same dialog and callback flow as AdSplash. showAd builds the shared resp map,
 * including a vendor entry, and starts the SDK load through AdBaseCSJ. The Promise is rejected on
 * a load error or timeout and resolved when the ad is displayed. Unlike AdSplash, it keeps no
 * count or timestamp; goToMainActivity only dismisses the dialog, emits evt_advert_finish for a
 * shown ad and clears resp.
 */
package com.pellaro.utils.advert;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.NativeApi;
import com.pellaro.aoao.R;

public class AdSplashCSJ {
    /**
     * Built anew on every showAd call and set to null in goToMainActivity.
     */
    private static WritableMap resp;
    /**
     * Set only after an ad loads; error or timeout before that leaves nothing to dismiss.
     */
    private static Dialog mSplashDialog;

    public static void showAd(ReadableMap req, Promise promise) {
        String codeId = req.getString("codeId");
        String userId = req.getString("userId");
        String refId = req.getString("refId");
        // Optional keys fall back to "adv_splash_view" and "advert_csj" and are echoed back in the
        // finish event.
        String key = req.hasKey("key") ? req.getString("key") : "adv_splash_view";
        String vendor = req.hasKey("vendor") ? req.getString("vendor") : "advert_csj";
        System.out.println("ADSplash:" + codeId + "," + userId + "," + refId);
        resp = Arguments.createMap();
        resp.putString("key", key);
        resp.putString("userId", userId);
        resp.putString("refId", refId);
        resp.putString("vendor", vendor);
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // AdBaseCSJ.mTTAdNative must already be initialised; the final 3000 is the load timeout in
        // milliseconds.
        AdBaseCSJ.mTTAdNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                AdSplashCSJ.showToast(message);
                // The SDK message becomes the rejection reason; a timeout rejects with "TIMEOUT"
                // instead.
                promise.reject(new Throwable(message));
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                AdSplashCSJ.showToast("开屏广告加载超时");
                promise.reject(new Throwable("TIMEOUT"));
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                AdSplashCSJ.showToast("开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                NativeApi.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = ad.getSplashView();
                        // The dialog is attached to the activity returned by NativeApi and shown
                        // on its UI thread.
                        mSplashDialog = new Dialog(NativeApi.getMainActivity(), R.style.SplashScreen_Fullscreen);
                        mSplashDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Not cancelable, so only skip or countdown end closes it through
                        // goToMainActivity.
                        mSplashDialog.setCancelable(false);
                        //设置SplashView的交互监听器
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                AdSplashCSJ.showToast("开屏广告点击");
                                resp.putString("advert_click", "1");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                AdSplashCSJ.showToast("开屏广告展示");
                                // Marks the ad as shown, which decides whether goToMainActivity
                                // emits the finish event.
                                resp.putString("play_finish", "1");
                                if (promise != null) {
                                    // Resolves with null as soon as the ad appears, before it
                                    // closes; clicks and skips reach JavaScript only through the
                                    // later event.
                                    promise.resolve(null);
                                }
                            }

                            @Override
                            public void onAdSkip() {
                                AdSplashCSJ.showToast("开屏广告跳过");
                                resp.putString("ad_skip", "1");
                                goToMainActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                AdSplashCSJ.showToast("开屏广告倒计时结束");
                                goToMainActivity();
                            }
                        });
                        if (!mSplashDialog.isShowing()) {
                            mSplashDialog.show();
                        }
                    }
                });
            }
        }, 3000);

    }

    /**
     * Emits only when a dialog exists, the ad was shown and a React context is present; nothing is
     * persisted here.
     */
    private static void goToMainActivity() {
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            if (resp.hasKey("play_finish")) {
                if (NativeApi.reactContext != null) {
                    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = NativeApi.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    emitter.emit("evt_advert_finish", resp);
                }
            }
        }
        // Reset on every path, so the next showAd starts from an empty map.
        resp = null;

    }

    private static void showToast(String message) {
        System.out.println("AdSplashCSJ:" + message);
    }
}
