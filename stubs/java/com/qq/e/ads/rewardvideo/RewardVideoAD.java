/* Plain stand-in for the Tencent GDT ad SDK, which is not served: called members only. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

public class RewardVideoAD {
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
    }

    public void loadAD() {
    }

    public void showAD(Activity activity) {
    }
}
