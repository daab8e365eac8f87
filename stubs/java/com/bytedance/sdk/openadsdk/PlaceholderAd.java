/*
 * Plain stand-in for the ByteDance (Pangle) ad SDK, which is not served: one placeholder ad, a
 * solid view with the word "AD", for every ad kind the app loads. Its listeners are called in
 * the SDK's order: shown when the view is on screen, clicked on a tap; a splash then times
 * over; a reward video plays through, is rewarded and closes; an express ad renders at the
 * size asked for.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

class PlaceholderAd implements TTSplashAd, TTRewardVideoAd, TTNativeExpressAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private final TextView view;
    private TTSplashAd.AdInteractionListener splashListener;
    private RewardAdInteractionListener rewardListener;
    private ExpressAdInteractionListener expressListener;
    private Dialog player;

    PlaceholderAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new TextView(context);
        view.setText("AD");
        view.setTextSize(24);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFEF6C00);
        background.setStroke(2, 0xFF8A3A00);
        view.setBackground(background);
        view.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(slot.expressWidth > 0
                ? new ViewGroup.LayoutParams((int) (slot.expressWidth * density), (int) (slot.expressHeight * density))
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                main.post(PlaceholderAd.this::shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (splashListener != null) splashListener.onAdClicked(view, getInteractionType());
            if (rewardListener != null) rewardListener.onAdVideoBarClick();
            if (expressListener != null) expressListener.onAdClicked(view, getInteractionType());
        });
    }

    private void shown() {
        if (splashListener != null) {
            splashListener.onAdShow(view, getInteractionType());
            // Time-over follows on the next main-loop turn, while the real splash first counts
            // down.
            main.post(splashListener::onAdTimeOver);
        }
        if (rewardListener != null) {
            rewardListener.onAdShow();
            // No video plays here: completion, reward and close follow on the next main-loop turn
            // after showing, while the real SDK waits for the video.
            main.post(() -> {
                rewardListener.onVideoComplete();
                Log.i("TTAdSdk", "reward video rewarded " + slot.rewardAmount + " " + slot.rewardName);
                rewardListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                player.dismiss();
                rewardListener.onAdClose();
            });
        }
        if (expressListener != null) expressListener.onAdShow(view, getInteractionType());
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
        splashListener = listener;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    /**
     * Ignored here, while the real SDK reports download progress to this listener.
     */
    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        player = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        player.setContentView(view);
        player.show();
    }

    @Override
    public void render() {
        main.post(() -> {
            if (expressListener != null) expressListener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    // a landing-page ad (3), not a download (4)
    @Override
    public int getInteractionType() {
        return 3;
    }

    @Override
    public List<FilterWord> getFilterWords() {
        // Always empty here, while the real ad lists its own dislike reasons.
        return Collections.emptyList();
    }

    /**
     * Both dislike setters here drop their argument, while the real ad shows a dislike dialog and
     * reports the choice.
     */
    @Override
    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }
}
