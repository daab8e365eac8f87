/*
 * Starts a payment for the JavaScript caller and settles its promise with the outcome.
 * doPayRequest sends "WX" to a stub that always rejects and every other way to Alipay. The Alipay
 * path runs PayTask on its own thread and copies the result map it returns into the reply.
 */
package com.pellaro.utils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;

import java.util.Map;

public class UtilsPay {
    public static void doPayRequest(String payId, String payData, String payWay, Promise promise) {
        if ("WX".equals(payWay)) {
            doPayRequestWx(promise);
        } else {
            doPayRequestAli(payId, promise);
        }
    }

    /**
     * payId is passed to payV2 as the order string; payV2 hands back its result map directly when
     * it returns, so it runs off the calling thread.
     */
    static void doPayRequestAli(String payId, Promise promise) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.activity);
                Map<String, String> result = alipay.payV2(payId, true);
                WritableMap map = Arguments.createMap();
                for (String key : result.keySet()) {
                    map.putString(key, result.get(key));
                }
                int resultStatus = Integer.parseInt(result.get("resultStatus"));
                // For example, a status of "6001" parses to 6001, which is below 8000, so the
                // promise rejects with code "6001" and the map's text as the message.
                if (resultStatus >= 8000) {
                    promise.resolve(map);
                } else {
                    promise.reject(resultStatus + "", map.toString());
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 微信支付 SDK 不在本版本中：按未支付（用户取消，-2）作答
    static void doPayRequestWx(Promise promise) {
        promise.reject("-2", "用户取消");
    }
}
