/* Plain stand-in for the Tencent GDT ad SDK, which is not served: called members only. */
package com.qq.e.comm.util;

public class AdError {
    public AdError(int errorCode, String errorMsg) {
    }
}
