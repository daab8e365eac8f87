/* Plain stand-in for Umeng share and third-party login, which is not served: called members only. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
