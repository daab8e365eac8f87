/*
 * Initialises the ad SDK from args sent by JavaScript and launches reward video and splash ads.
 * The public mTTAdNative field is both the result and the done flag. doInit returns early once it
 * is set, get() throws while it is null, and the banner, feed and reward classes load through it.
 * boxResp builds the shared event payload, with defaults for missing fields.
 */
package com.pellaro.utils.advert;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.aoao.R;

public class AdBaseCSJ {

    public static TTAdManager get(){
        if (mTTAdNative==null) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void doInit(ReadableMap args){
        // mTTAdNative is assigned only as the last step, so if initialisation throws partway the
        // next call tries again. The appId and flag from args count only on the first call that
        // completes.
        if (mTTAdNative!=null) return;

        Context context=MainActivity.activity;

        String appId=args.getString("appId");

        String directDownloadFlag=args.getString("directDownloadFlag");
        TTAdConfig.Builder builder=new TTAdConfig.Builder()
            .appId(appId)
            .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .appName(context.getString(R.string.app_name))
            .titleBarTheme(1)
            .allowShowNotify(true)
            .allowShowPageWhenScreenLock(true)
            .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .supportMultiProcess(false);
        // Only the exact string Y turns on the listed direct-download network types; any other
        // value passes no types.
        if("Y".equals(directDownloadFlag)){
            builder.directDownloadNetworkType(4, 3, 5);
        }else{
            builder.directDownloadNetworkType();
        }
        TTAdSdk.init(context, builder.build());

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(context);
        System.out.println("Ad_SDK:"+ttAdManager.getSDKVersion());

        mTTAdNative = ttAdManager.createAdNative(context);
    }

    public static TTAdNative mTTAdNative;

    /**
     * Each field falls back to a string default when absent or unreadable: key to an empty string,
     * userId to 0, refId to undefined and vendor to advert_csj.
     */
    static public WritableMap boxResp(ReadableMap args){
        WritableMap resp=Arguments.createMap();
        resp.putString("key", getStringWithArgs(args, "key", ""));
        resp.putString("userId", getStringWithArgs(args, "userId", "0"));
        resp.putString("refId", getStringWithArgs(args, "refId", "undefined"));
        resp.putString("vendor",getStringWithArgs(args, "vendor", "advert_csj"));
        return resp;
    }

    /**
     * Numbers come back in double form. A userId sent as the number 42 makes getString throw,
     * getDouble then gives 42.0, and the result is the string 42.0. If both reads fail, the
     * default is returned.
     */
    static private String getStringWithArgs(ReadableMap args,String key,String defaultVal){
        if(!args.hasKey(key)){
            return defaultVal;
        }
        try{
            return args.getString(key);
        }catch(Exception e){
            e.printStackTrace();
            try{
                return ""+args.getDouble(key);
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }
        return defaultVal;        
    }

    public static void showRewardVideo(final ReadableMap args,final Promise promise,final ReactApplicationContext context) {
        // Initialisation runs on the calling thread; only showing the ad moves to the UI thread.
        doInit(args);
        MainActivity.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AdRewardVideo.showAd(args, promise, context);
            }
        });
	}
    
    public static void showAdvertSplash(final ReadableMap args,final Promise promise,final ReactApplicationContext context) {
        doInit(args);
        MainActivity.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AdSplashCSJ.showAd(args, promise);
            }
        });
	}
}
