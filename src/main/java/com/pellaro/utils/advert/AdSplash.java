/*
 * Decides from two stored strings whether a splash ad may be shown, then loads it through the ad
 * SDK, shows it in a full-screen dialog over the main activity and reports the outcome to
 * JavaScript. checkSplashView is the entry point: it reads the setup "userId*limit*spanMinutes"
 * and the last record "count*timestampMillis", applies the reset and throttle rules, fills the
 * shared resp map, initialises AdBase and calls showSplash. SDK callbacks add flags to resp.
 * goToMainActivity dismisses the dialog and, when the ad was shown, saves the new count with the
 * current time, emits evt_advert_finish and clears resp.
 */
package com.pellaro.utils.advert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.NativeApi;
import com.pellaro.aoao.MainActivity;
import com.pellaro.aoao.R;
import com.pellaro.utils.UtilsSystem;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class AdSplash {
    /**
     * Result map for the current show; it is rebuilt in checkSplashView, gains advert_click,
     * play_finish or ad_skip from the ad callbacks, and is set to null by goToMainActivity.
     */
    private static WritableMap resp;
    /**
     * Set only once an ad has loaded; goToMainActivity reports and saves only when it is non-null.
     */
    private static Dialog mSplashDialog;
    // The shown count is kept only within a short window after the last show, and only on the same day
    public static void checkSplashView(Context context){
        // Example: the default "0*1*20" yields userId "0", limit 1 and span 20 minutes; a value
        // with fewer than three parts or non-numeric parts throws here.
        String setup = getSplashSetup();
        String[] setupParts = setup.split("\\*");
        String userId = setupParts[0];
        int limit = Integer.parseInt(setupParts[1]);
        int span = Integer.parseInt(setupParts[2]);
        // Format "count*epochMillis"; count is how many splashes were shown in the current run of
        // shows.
        String last  = getSplashLast();
        String[] lastParts = last.split("\\*");
        int count = Integer.parseInt(lastParts[0]);
        long stamp = Long.parseLong(lastParts[1]);
        long current = System.currentTimeMillis();
        long sinceLast = current -stamp;
        if (count>0){
            // 1440000 ms is 24 minutes, so a gap longer than that always resets the count.
            if(sinceLast>1440000L){
                count = 0;
            }else{
                // For gaps between 4 and 24 minutes the count resets only when the two dates,
                // formatted in the default locale, differ; within 4 minutes it is kept.
                if (sinceLast>240000L){
                    DateFormat dateFormat=DateFormat.getDateInstance();
                    String lastDay = dateFormat.format(new Date(stamp));
                    String today = dateFormat.format(new Date(current));
                    if(!lastDay.equals(today)){
                        count =0;
                    }
                }
            }
        }
        // Example: limit 1 and count 1 stops here; a limit of 0 stops every time, because count is
        // never negative.
        if (count>=limit){
            return;
        }
       // The span is in minutes: 20 gives 1,200,000 ms, so a show needs more than 20 minutes since
       // the last stored timestamp.
       if (sinceLast<=span*1000*60){
           return;
       }
       resp = Arguments.createMap();
       resp.putString("key","adv_splash_view");
       resp.putString("userId",userId);
       // The next count, stored back as the first part of the last record once the ad has been
       // shown.
       resp.putString("refId",""+(count+1));
       // Must run before showSplash, which loads through AdBase.mTTAdNative.
       AdBase.doInit(context);
       showSplash();
    }
    private static void showSplash(){
        showToast("初始化");
        AdSlot slot = new AdSlot.Builder().setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The last argument is the load timeout in milliseconds passed to the SDK.
        AdBase.mTTAdNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                AdSplash.showToast(message);
                // If no dialog has been created yet, goToMainActivity only clears resp.
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                AdSplash.showToast("开屏广告加载超时");
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                AdSplash.showToast("开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                // The dialog and its view are built on the UI thread of the main activity.
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = ad.getSplashView();
                        mSplashDialog = new Dialog(MainActivity.activity, R.style.SplashScreen_Fullscreen);
                        mSplashDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // Not cancelable, so the splash closes only through skip or the end of the
                        // countdown, both of which call goToMainActivity.
                        mSplashDialog.setCancelable(false);
                        //设置SplashView的交互监听器
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                AdSplash.showToast("开屏广告点击");
                                resp.putString("advert_click","1");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                AdSplash.showToast("开屏广告展示");
                                // This flag is what goToMainActivity checks before saving the
                                // count and emitting the event.
                                resp.putString("play_finish","1");
                            }

                            @Override
                            public void onAdSkip() {
                                AdSplash.showToast("开屏广告跳过");
                                resp.putString("ad_skip","1");
                                goToMainActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                AdSplash.showToast("开屏广告倒计时结束");
                                goToMainActivity();
                            }
                        });
                        if(!mSplashDialog.isShowing()){
                            mSplashDialog.show();
                        }
                    }
                });
            }
        }, 3000);

    }
    private static void goToMainActivity(){
        if(mSplashDialog!=null){
            mSplashDialog.dismiss();
            // Only a shown ad is counted: refId "1" is saved as "1*<now>", so the next
            // checkSplashView sees count 1.
            if(resp.hasKey("play_finish")){
                if (NativeApi.reactContext!=null){
                    DeviceEventManagerModule.RCTDeviceEventEmitter emitter = NativeApi.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
                    // The record is saved only when a React context exists; otherwise neither the
                    // save nor the emit happens.
                    setSplashLast(resp.getString("refId")+"*"+System.currentTimeMillis());
                    emitter.emit("evt_advert_finish",resp);
                }
            }
        }
       // Cleared on every path, so each show starts from a fresh map built in checkSplashView.
       resp = null;

    }
    private static void showToast(String message){
        System.out.println("AdSplash:"+message);
    }
    //获取设置：用户ID*可显示总数*间隔分钟数
    private static String getSplashSetup(){
        // A stored preference takes priority; otherwise the presence of a file picks one of two
        // defaults.
        String val = UtilsSystem.getSharedPreferences("adv_splash_setup",null);
        if (val!=null){
            return val;
        }
        try{
            String filePath = MainActivity.activity.getApplicationContext().getFilesDir().getAbsolutePath()+"/GreatStore/file_current_mine";
            File file = new File(filePath);
            if (file.exists()){
                // Limit 0 here means checkSplashView always returns before showing.
                return "0*0*20";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0*1*20";
    }
    private static String getSplashLast(){
        String val = UtilsSystem.getSharedPreferences("adv_splash_last",null);
        if (val!=null){
            return val;
        }
        // Fallback: count 0 with a fixed past timestamp, so the span check passes when nothing is
        // stored.
        return "0*1575618367000";
    }
    private static void setSplashLast(String val){
        UtilsSystem.setSharedPreferences("adv_splash_last",val);
    }
}
