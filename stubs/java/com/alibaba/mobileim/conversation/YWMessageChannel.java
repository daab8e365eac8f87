/* Stand-in for Alibaba mobileim (OpenIM), which is not served (see YWIMCore and YWMessage): makes messages. */
package com.alibaba.mobileim.conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class YWMessageChannel {
    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        try {
            return new YWMessage(new JSONObject().put("type", "CUSTOM").put("content", body.content)
                    .put("summary", body.summary).put("transparent", body.transparentFlag));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
