/*
 * Handles Meizu push callbacks: both the older onRegister and the newer onRegisterStatus pass the
 * push id with the context to this package's PushClient.onRegisterDone, and every notification
 * builder the SDK hands over gets the app icon. Message, unregister, switch, tag and alias
 * callbacks do nothing.
 */
package com.pellaro.push.meizu;

import android.content.Context;

import com.pellaro.aoao.R;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class PushReceiver extends MzPushMessageReceiver  {

    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        PushClient.onRegisterDone(pushId, context);
    }

    @Override
    public void onMessage(Context context, String s) {
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
        // Only the status bar icon is set; every other builder setting stays as the SDK passed it.
        builder.setmStatusbarIcon(R.mipmap.icon);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The push id is passed on without an empty check, with the context as the second
        // argument.
        PushClient.onRegisterDone(registerStatus.getPushId(), context);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }
}
