/*
 * 微信登录与分享。微信开放平台 SDK 不在本版本中，本类就是它的简单替身（stand-in）：
 * 登录回一个替身微信用户，字段与 QQ、微博登录相同；分享记下平台、标题、描述、缩略图和链接后回成功。
 */
package com.pellaro.utils.share;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

public class ApiWx {
    private static final String TAG = "ApiWx";

    /**
     * Resolves at once with a fixed user map of uid, icon, name and gender, and logs it. No
     * service is contacted.
     */
    public static void doShareLogin(Promise promise) {
        WritableMap user = Arguments.createMap();
        user.putString("uid", "standin_wx");
        user.putString("icon", "");
        user.putString("name", "微信用户");
        user.putString("gender", "男");
        Log.i(TAG, "login WX: " + user);
        promise.resolve(user);
    }

    /**
     * Only logs the arguments and resolves with an empty string, so the caller always sees
     * success.
     */
    public static void doShareAction(String title, String desc, String url, String thumb, String type, Promise promise) {
        Log.i(TAG, "share " + type + ": title=" + title + ", description=" + desc + ", thumb=" + thumb + ", url=" + url);
        promise.resolve("");
    }
}
