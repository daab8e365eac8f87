/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
