package com.pellaro.utils.share;

import com.facebook.react.bridge.Promise;

// 微信登录与分享：本版本未接入微信开放平台 SDK，请求一律以“未安装微信”拒绝
public class ApiWx {
    public static void doShareLogin(Promise promise) {
        promise.reject("WX_NOT_INSTALLED", "未安装微信");
    }

    public static void doShareAction(String title, String desc, String url, String thumb, String type, Promise promise) {
        promise.reject("WX_NOT_INSTALLED", "未安装微信");
    }
}
