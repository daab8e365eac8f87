/*
 * Stand-in for Easemob 2.x's CmdMessageBody (the Easemob SDK is not served; see EMChatManager): a
 * command that the app handles without showing it.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	void toJson(JSONObject json, boolean local) throws JSONException {
		json.put("action", action);
	}
}
