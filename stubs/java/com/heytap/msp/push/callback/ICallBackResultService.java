/* Plain stand-in for OPPO (HeyTap) push, which is not served: called members only. */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);
}
