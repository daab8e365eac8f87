/*
 * Loads and plays one reward video for a JavaScript request. showAd records key, userId and refId
 * in the static resp map and requests the ad through AdBaseCSJ.mTTAdNative. On load it attaches
 * listeners and shows the ad on MainActivity.activity. The promise reports only the start: it
 * resolves with show when the ad appears and is rejected on load or playback errors. What the user
 * did arrives later, as an evt_advert_finish event carrying resp when the ad closes.
 */
package com.pellaro.utils.advert;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.aoao.MainActivity;

public class AdRewardVideo {

    /**
     * One map serves all requests. Each showAd replaces it, and the listeners read the field when
     * they fire, so they update the map of the most recent request.
     */
    private static WritableMap resp;

    public static void showAd(ReadableMap args,final Promise promise,final ReactApplicationContext context) {     
        // Unlike AdBaseCSJ.boxResp, these values are read with no hasKey checks or defaults, and
        // no vendor field is added.
        resp=Arguments.createMap();           
        resp.putString("key", args.getString("key"));
        resp.putString("userId", args.getString("userId"));
        resp.putString("refId",args.getString("refId"));
                    
        // userId goes both into the event payload and into the slot as its user id; rewardCount is
        // read as an int.
        AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(args.getString("codeId"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setRewardName(args.getString("rewardName")) //奖励的名称
            .setRewardAmount(args.getInt("rewardCount"))  //奖励的数量
            .setUserID(args.getString("userId"))//用户id,必传参数
            .setOrientation(1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
            .setMediaExtra("media_extra") //用户透传的信息，可不传
            .build();
        //请求广告
        AdBaseCSJ.mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors reject with the SDK message; no close event is emitted, since no ad
                // was shown.
                promise.reject(message);
            }
            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有效减少因为网络问题带来的各种播放问题
            @Override
            public void onRewardVideoCached() {

            }
            //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                // Listeners are attached before showRewardVideoAd, so callbacks from the show
                // reach them.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        promise.resolve("show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Flags are only ever added, so the close event carries advert_click and
                        // play_finish only if those callbacks fired. Watching to the end without
                        // clicking gives key, userId, refId and play_finish 1.
                        resp.putString("advert_click","1");
                    }
                    @Override
                    public void onAdClose() {
                        // Emitted directly through the RCTDeviceEventEmitter JS module of the
                        // given context, under the same event name that the banner and feed views
                        // use for clicks.
                        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("evt_advert_finish",resp);
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        resp.putString("play_finish","1");
                    }
                    @Override
                    public void onVideoError() {
                        promise.reject("error");
                    }
                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        
                    }
                    @Override
                    public void onSkippedVideo() {

                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        
                    }
                });
                ad.showRewardVideoAd(MainActivity.activity);
            }
        });
	}
}
