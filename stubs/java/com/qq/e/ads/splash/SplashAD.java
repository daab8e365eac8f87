/* Plain stand-in for the Tencent GDT ad SDK, which is not served: called members only. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
    }

    public void fetchAdOnly() {
    }

    public void showAd(ViewGroup container) {
    }
}
