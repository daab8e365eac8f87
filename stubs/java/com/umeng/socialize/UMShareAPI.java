/*
 * Plain stand-in for Umeng share and third-party login, which is not served: called members only.
 * No platform is reached: a login answers one stand-in user of that platform (uid, name,
 * iconurl, gender), or cancel when the system property umeng.socialize.cancel is "true" (the
 * user backs out of the platform's page). Listeners are called on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final String TAG = "UMShareAPI";
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    static boolean cancelled() {
        return Boolean.getBoolean("umeng.socialize.cancel");
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (cancelled()) {
                Log.i(TAG, "login " + platform + ": cancelled");
                listener.onCancel(platform, ACTION_GET_PROFILE);
                return;
            }
            Map<String, String> user = new HashMap<>();
            user.put("uid", "standin_" + platform.name().toLowerCase());
            user.put("name", platform + "用户");
            user.put("iconurl", "");
            user.put("gender", "男");
            Log.i(TAG, "login " + platform + ": " + user);
            listener.onComplete(platform, ACTION_GET_PROFILE, user);
        });
    }
}
