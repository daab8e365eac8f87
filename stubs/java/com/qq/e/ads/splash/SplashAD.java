/*
 * Plain stand-in for the Tencent GDT ad SDK, which is not served: called members only. No ad
 * service is reached: a fetch answers with one placeholder ad, a solid view with the word "AD"
 * (onADLoaded), or onNoAD when the app id or the position id is empty. Shown in a container,
 * it is presented and exposed once on screen, reports a tap as a click, then is dismissed.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        main.post(() -> {
            if (appId == null || appId.isEmpty()) listener.onNoAD(new AdError(-1, "appId is empty"));
            else if (posId == null || posId.isEmpty()) listener.onNoAD(new AdError(-1, "posId is empty"));
            else listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
        });
    }

    public void showAd(ViewGroup container) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setTextSize(24);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onADClicked());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                main.post(() -> {
                    listener.onADPresent();
                    listener.onADExposure();
                    main.post(listener::onADDismissed);
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
