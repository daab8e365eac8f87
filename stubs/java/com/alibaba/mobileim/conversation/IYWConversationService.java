/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWPushListener;

public interface IYWConversationService {
    YWConversation getConversation(String conversationId);

    YWConversationCreater getConversationCreater();

    void addPushListener(IYWPushListener listener);

    YWConversation getTribeConversation(long tribeId);

    void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    int getAllUnreadCount();
}
