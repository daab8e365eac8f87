/*
 * Plain stand-in for Umeng share and third-party login, which is not served: called members only.
 * No platform is reached: a share is logged with the platform and what it carries, then answers
 * done, or cancel when the system property umeng.socialize.cancel is "true".
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Log.i(UMShareAPI.TAG, "share " + platform + ": " + web);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (UMShareAPI.cancelled()) listener.onCancel(platform);
            else listener.onResult(platform);
        });
    }
}
