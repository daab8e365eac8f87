/*
 * Stand-in for Easemob 2.x's TextMessageBody (the Easemob SDK is not served; see EMChatManager).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	void toJson(JSONObject json, boolean local) throws JSONException {
		json.put("text", message);
	}
}
