/*
 * Loads and plays one GDT reward video per call and reports back to JavaScript in two stages. The
 * promise resolves with "show" once the ad appears, or rejects on an SDK error. When the ad
 * closes, an "evt_advert_finish" event carries the request's key, userId, refId and vendor, plus
 * any click or completion flags. The ad and the response map live in static fields, so a new call
 * replaces the previous ones.
 */
package com.pellaro.utils.advert.gdt;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.NativeApi;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class AdRewardVideoGDT {

    private static RewardVideoAD rewardVideoAD;
    private static WritableMap resp;


    public static void showAd(ReadableMap params, Promise promise, ReactApplicationContext context) {
        resp = Arguments.createMap();
        resp.putString("key", params.getString("key"));
        resp.putString("userId", params.getString("userId"));
        resp.putString("refId", params.getString("refId"));
        resp.putString("vendor", "advert_gdt");

        String codeIdGdt = params.getString("codeIdGdt");


        // The listener shows the ad as soon as loading finishes, and onADLoad reads the static
        // field. So loadAD below runs only after the constructor result has been assigned to it.
        rewardVideoAD = new RewardVideoAD(NativeApi.getApplicationContext(), AdBaseGDT.getAppId(), codeIdGdt, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                rewardVideoAD.showAD(NativeApi.getMainActivity());
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                promise.resolve("show");
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onADClick() {
                resp.putString("advert_click","1");
            }

            @Override
            public void onVideoComplete() {
                resp.putString("play_finish","1");
            }

            // Flags set by click or completion are already in resp at this point, so the emitted
            // map reports them as "1". Flags that never fired are absent from the map.
            @Override
            public void onADClose() {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("evt_advert_finish", resp);
            }

            @Override
            public void onError(AdError adError) {
                promise.reject("error");
            }
        }, true);
        rewardVideoAD.loadAD();
    }
}
