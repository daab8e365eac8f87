/* Plain stand-in for Huawei HMS push and its HMSAgent kit, which are not served: called members only. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
