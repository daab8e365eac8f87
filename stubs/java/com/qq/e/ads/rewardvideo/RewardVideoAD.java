/*
 * Plain stand-in for the Tencent GDT ad SDK, which is not served: called members only. No ad
 * service is reached: a load answers with one placeholder ad, a solid view with the word "AD"
 * (onADLoad, onVideoCached), or onError when the app id or the position id is empty. Shown, it
 * plays through in a full-screen dialog: shown, exposed, complete, rewarded, closed; a tap on
 * it is a click.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            if (appId == null || appId.isEmpty()) listener.onError(new AdError(-1, "appId is empty"));
            else if (posId == null || posId.isEmpty()) listener.onError(new AdError(-1, "posId is empty"));
            else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setTextSize(24);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> listener.onADClick());
        Dialog player = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                main.post(() -> {
                    listener.onADShow();
                    listener.onADExpose();
                    main.post(() -> {
                        listener.onVideoComplete();
                        Log.i("RewardVideoAD", "reward video rewarded " + posId);
                        listener.onReward();
                        player.dismiss();
                        listener.onADClose();
                    });
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        player.setContentView(view);
        player.show();
    }
}
