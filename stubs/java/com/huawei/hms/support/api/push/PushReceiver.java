/* Plain stand-in for Huawei HMS push and its HMSAgent kit, which are not served: called members only. A REGISTRATION
   broadcast (extra device_token) goes to onToken. */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
            onToken(context, intent.getStringExtra("device_token"), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
