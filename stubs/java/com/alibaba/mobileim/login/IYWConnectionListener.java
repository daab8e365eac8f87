/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
