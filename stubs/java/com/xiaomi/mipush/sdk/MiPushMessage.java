/* Plain stand-in for Xiaomi MiPush, which is not served: called members only. */
package com.xiaomi.mipush.sdk;

/**
 * Filled from local broadcast extras by PushMessageReceiver, not by Xiaomi's push service.
 */
public class MiPushMessage {
    private final String content;
    private final String alias;
    private final String topic;
    private final String userAccount;

    MiPushMessage(String content, String alias, String topic, String userAccount) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.userAccount = userAccount;
    }

    public String getContent() {
        return content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
