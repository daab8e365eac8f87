/*
 * Routes social login and link sharing by platform code: "QQ" and "WB" go through the UMeng SDK,
 * with "WB" mapped to SHARE_MEDIA.SINA. Any other code, null included, is handed to ApiWx together
 * with the promise. For the UMeng platforms, an anonymous listener turns SDK callbacks into
 * promise results, and both an error and a cancel reject. Both methods use MainActivity.activity
 * as the context.
 */
package com.pellaro.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.pellaro.utils.share.ApiWx;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

public class UtilsShare {
    /**
     * Requests the user's profile from the chosen platform; the promise stays pending until a
     * callback of the listener runs.
     */
    public static void doShareLogin(String type, Promise promise) {
        SHARE_MEDIA install_type;
        if ("QQ".equals(type)) {
            install_type = SHARE_MEDIA.QQ;
        } else if ("WB".equals(type)) {
            install_type = SHARE_MEDIA.SINA;
        } else {
            ApiWx.doShareLogin(promise);
            return;
        }
        UMAuthListener auth = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                System.out.println("openid: " + map.get("uid"));
                System.out.println("昵称: " + map.get("name"));
                System.out.println("头像: " + map.get("iconurl"));
                System.out.println("性别: " + map.get("gender"));
                // Builds a fixed shape: "icon" comes from the SDK's "iconurl" key, missing keys
                // become null values, and "originalResp" keeps the whole raw map as text.
                WritableMap merged = Arguments.createMap();
                merged.putString("uid", map.get("uid"));
                merged.putString("icon", map.get("iconurl"));
                merged.putString("name", map.get("name"));
                merged.putString("gender", map.get("gender"));
                merged.putString("originalResp", map.toString());
                promise.resolve(merged);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                promise.reject(throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // A cancel rejects with a Throwable whose message is "CANCEL", so callers tell it
                // apart from an error by that message.
                promise.reject(new Throwable("CANCEL"));
            }
        };
        UMShareAPI.get(MainActivity.activity).getPlatformInfo(MainActivity.activity, install_type, auth);
    }

    /**
     * Shares url as a web card with title, desc and thumb as its image; type picks the platform
     * the same way as in doShareLogin.
     */
    public static void doShareAction(String title, String desc, String url, String thumb, String type, Promise promise) {
        System.out.println("doShareAction:" + type);
        SHARE_MEDIA share_type;
        if ("QQ".equals(type)) {
            share_type = SHARE_MEDIA.QQ;
        } else if ("WB".equals(type)) {
            share_type = SHARE_MEDIA.SINA;
        } else {
            ApiWx.doShareAction(title, desc, url, thumb, type, promise);
            return;
        }

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Resolves with an empty string, so the caller receives no data from the platform.
                promise.resolve("");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                promise.reject(throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                promise.reject(new Throwable("CANCEL"));
            }
        };



        // Only exceptions thrown while building or starting the share reject here; later failures
        // arrive through the listener.
        try {
            UMImage image = new UMImage(MainActivity.activity, thumb);
            UMWeb web = new UMWeb(url);
            web.setTitle(title);//标题
            web.setThumb(image);  //缩略图
            web.setDescription(desc);//描述
            new ShareAction(MainActivity.activity).setPlatform(share_type) //传入平台
                    .withMedia(web)
                    .setCallback(shareListener)//回调监听器
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }

    }

}
