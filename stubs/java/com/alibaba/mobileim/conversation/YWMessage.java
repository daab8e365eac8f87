/*
 * Stand-in for Alibaba mobileim (OpenIM), which is not served (see YWIMCore): a message. On the
 * chat relay it is the JSON object
 *   {"id":ID, "type":"CUSTOM", "from":USER, "time":MILLIS, "content":TEXT, "summary":TEXT, "transparent":0|1}
 * where the relay stamps "id", "from" and "time" when it is sent.
 */
package com.alibaba.mobileim.conversation;

import org.json.JSONObject;

public class YWMessage {
    /** the message as the relay carries it */
    public final JSONObject json;

    public YWMessage(JSONObject json) {
        this.json = json;
    }

    public long getMsgId() {
        return json.optLong("id");
    }

    public String getAuthorUserId() {
        return json.optString("from", null);
    }

    public long getTimeInMillisecond() {
        return json.optLong("time");
    }

    public String getContent() {
        return json.optString("content", null);
    }
}
