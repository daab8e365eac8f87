/*
 * Fetches a GDT splash ad and, once it loads, shows it inside a full-screen, non-cancelable dialog
 * on the main activity. The promise resolves with null when the ad appears, is dismissed, or is
 * unavailable. On dismissal or no-ad, goToMainActivity closes the dialog. It emits
 * "evt_advert_finish" with the request's identifiers and flags only if the ad was presented. The
 * ad, dialog and response map are static, so a new call replaces them.
 */
package com.pellaro.utils.advert.gdt;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pellaro.NativeApi;
import com.pellaro.aoao.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class AdSplashGDT {

  private static SplashAD splashAD;
  private static Dialog mSplashDialog;
  private static WritableMap resp;


  public static void showAd(ReadableMap params, final Promise promise) {
    String codeIdGdt = params.getString("codeIdGdt");
    String userId = params.getString("userId");
    String refId = params.getString("refId");
    // key and vendor have defaults that params may override. codeIdGdt, userId and refId, by
    // contrast, are read unconditionally.
    String key = "adv_splash_view";
    String vendor = "advert_gdt";
    if(params.hasKey("key"))key = params.getString("key");
    if(params.hasKey("vendor"))vendor = params.getString("vendor");
    System.out.println("ADSplash:"+codeIdGdt+","+userId+","+refId);

    resp = Arguments.createMap();
    resp.putString("key", key);
    resp.putString("userId", userId);
    resp.putString("refId", refId);
    resp.putString("vendor", vendor);

    splashAD = new SplashAD(
      NativeApi.getMainActivity(),
      null,
      AdBaseGDT.getAppId(),
      codeIdGdt,
      new SplashADListener() {
        @Override
        public void onADDismissed() {
          promise.resolve(null);
          goToMainActivity();
          System.out.println("ADSplash:onADDismissed");
        }

        @Override
        public void onNoAD(AdError error) {
          promise.resolve(null);
          goToMainActivity();
          System.out.println("ADSplash:onNoAD");
        }

        @Override
        public void onADPresent() {
          // Presenting the ad is what sets play_finish, and goToMainActivity requires that flag
          // before it emits the finish event.
          resp.putString("play_finish", "1");
          if (promise != null) promise.resolve(null);
        }

        @Override
        public void onADClicked() {
          if (resp != null) resp.putString("advert_click", "1");
        }

        @Override
        public void onADTick(long arg0) {
        }

        @Override
        public void onADExposure() {
          System.out.println("ADSplash:onADExposure");
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
          System.out.println("ADSplash:onADLoaded");
          // The dialog is built only after the ad has loaded. A LinearLayout fills it and serves
          // as the container that splashAD.showAd renders into.
          mSplashDialog = new Dialog(NativeApi.getMainActivity(),R.style.SplashScreen_Fullscreen);
          LinearLayout adFragment = new LinearLayout(NativeApi.getApplicationContext());
          mSplashDialog.addContentView(adFragment, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          mSplashDialog.setCancelable(false);
          if (!mSplashDialog.isShowing()) {
            mSplashDialog.show();
            splashAD.showAd(adFragment);
          }

        }
      },
      0
    );
    // This only fetches the ad; display happens in onADLoaded. If loading fails, onNoAD fires
    // instead and no dialog is ever created.
    splashAD.fetchAdOnly();

  }


  private static void goToMainActivity() {
    if (mSplashDialog != null) {
      mSplashDialog.dismiss();
      // Without play_finish the dialog closes but no event is sent. resp is cleared either way, so
      // a later click callback is ignored through the null check in onADClicked.
      if (resp !=null && resp.hasKey("play_finish") && NativeApi.reactContext !=null) {
        NativeApi.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("evt_advert_finish", resp);
      }
    }
    resp = null;
  }


  private static void showToast(String str) {
    System.out.println("AdSplashCSJ:" + str);
  }
}
