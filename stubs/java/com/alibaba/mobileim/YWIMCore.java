/* Plain stand-in for Alibaba mobileim (OpenIM), which is not served: called members only. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

public interface YWIMCore {
    IYWLoginService getLoginService();

    YWLoginState getLoginState();

    IYWConversationService getConversationService();

    void addConnectionListener(IYWConnectionListener listener);
}
