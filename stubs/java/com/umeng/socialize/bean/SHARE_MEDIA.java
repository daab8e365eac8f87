/* Plain stand-in for Umeng share and third-party login, which is not served: called members only. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA
}
