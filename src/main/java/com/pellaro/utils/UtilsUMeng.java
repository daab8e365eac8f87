/*
 * Reports a custom analytics event, with attributes when they are given and with a label
 * otherwise.
 */
package com.pellaro.utils;

import com.facebook.react.bridge.ReadableMap;
import com.pellaro.aoao.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UtilsUMeng {
    // 友盟自定义事件：有属性时带属性上报，否则带标签上报
    public static void onUMEvent(String eventName, ReadableMap eventMap, String eventLabel) {
        // A null or empty map sends the label instead. Otherwise each value is turned into a
        // string, with a null value becoming "null", and the label is dropped.
        HashMap<String, Object> attrs = eventMap == null ? new HashMap<String, Object>() : eventMap.toHashMap();
        if (attrs.isEmpty()) {
            MobclickAgent.onEvent(MainActivity.activity, eventName, eventLabel);
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        MobclickAgent.onEvent(MainActivity.activity, eventName, map);
    }
}
