/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribe {
    long getTribeId();
}
