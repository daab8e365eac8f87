/*
 * Receives the HMS push token callback and passes any non-empty token to this package's
 * PushClient.onRegisterDone, catching and logging anything thrown so it never leaves the receiver.
 */
package com.pellaro.push.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.accs.utl.ALog;

public class PushReceiver extends com.huawei.hms.support.api.push.PushReceiver {

    @Override
    public void onToken(Context context, String s, Bundle bundle) {
        try {
            if(TextUtils.isEmpty(s))
                return;

            PushClient.onRegisterDone(s);
        }
        catch (Throwable e){
            ALog.e("HuaweiPushReceiver", "onToken", e);
        }
    }
}
