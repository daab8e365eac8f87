/*
 * Forwards reward-video and splash ad requests from React Native onto the main activity's UI
 * thread, where the GDT ad classes build and show their ads, and supplies the app ID those classes
 * pass to every ad they create.
 */
package com.pellaro.utils.advert.gdt;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;

public class AdBaseGDT {
  


  public static void showRewardVideo(ReadableMap params, Promise promise, ReactApplicationContext context) {
    MainActivity.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdRewardVideoGDT.showAd(params,promise,context);
      }
    });
  }


  public static void showAdvertSplash(ReadableMap params, Promise promise, ReactApplicationContext context){
    MainActivity.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdSplashGDT.showAd(params,promise);
      }
    });
  }




  public static String getAppId(){
    return "YOUR_GDT_APP_ID";
  }


}
