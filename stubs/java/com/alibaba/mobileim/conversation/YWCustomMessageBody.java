/* Stand-in for Alibaba mobileim (OpenIM), which is not served (see YWMessageChannel): a custom message's parts. */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody {
    String content;
    String summary;
    int transparentFlag;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTransparentFlag(int transparentFlag) {
        this.transparentFlag = transparentFlag;
    }
}
