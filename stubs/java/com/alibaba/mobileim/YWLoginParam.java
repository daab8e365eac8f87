/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim;

public class YWLoginParam {
    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
