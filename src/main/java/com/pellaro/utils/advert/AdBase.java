/*
 * Sets up the ad SDK once per process behind the sInit flag and starts reward videos. doInit
 * builds the config from the static appId, initialises TTAdSdk, requests permissions and keeps a
 * TTAdNative. showRewardVideo first runs doInit with the appId from its args when needed, then
 * hands the request to AdRewardVideo.showAd on the UI thread.
 */
package com.pellaro.utils.advert;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;

public class AdBase {

    private static String appId="5037368";
    private static boolean sInit;

    /**
     * Throws rather than return a manager when doInit has not run.
     */
    public static TTAdManager get(){
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Only delegates to AdSplash.checkSplashView; it does not set sInit.
     */
    public static void init(Context context){
        AdSplash.checkSplashView(context);
    }

    public static void doInit(Context context){
        // The flag is set before the SDK calls, so repeated calls return at once.
        if (sInit) return;
        sInit = true;

        TTAdSdk.init(context, buildConfig(context));
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(context);
        System.out.println("Ad_SDK:"+ttAdManager.getSDKVersion());

        mTTAdNative = ttAdManager.createAdNative(context);
    }

    public static TTAdNative mTTAdNative;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("恋爱君")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType() //允许直接下载的网络状态集合
                .supportMultiProcess(false)
                .build();
    }

    public static void showRewardVideo(ReadableMap args,Promise promise,ReactApplicationContext context) {
        if(!sInit){
            // appId has to be replaced before doInit, because buildConfig reads the static field;
            // after the first initialisation the appId in args is ignored.
            appId=args.getString("appId");
            doInit(MainActivity.activity);
        }
        MainActivity.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AdRewardVideo.showAd(args, promise, context);
            }
        });
	}
    
}
