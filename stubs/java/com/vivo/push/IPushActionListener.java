/* Plain stand-in for vivo push, which is not served: called members only. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
