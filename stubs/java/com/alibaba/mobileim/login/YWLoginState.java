/* Stand-in for Alibaba mobileim (OpenIM), which is not served (see YWIMCore): where a core's login stands. */
package com.alibaba.mobileim.login;

public enum YWLoginState {
    success(0), idle(1), logining(2), fail(3), disconnect(4);

    private final int value;

    YWLoginState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
