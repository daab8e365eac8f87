/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim.login;

public enum YWLoginState {
    success(0);

    private final int value;

    YWLoginState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
