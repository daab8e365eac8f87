/*
 * Resolves the promise with null at once and does nothing else.
 */
package com.pellaro.utils;

import com.facebook.react.bridge.Promise;

public class UtilsTest {
    // 调试用的测试入口
    public static void doTest(Promise promise) {
        promise.resolve(null);
    }
}
