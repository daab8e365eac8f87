/* Plain stand-in for Umeng push, which is not served: called members only. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
