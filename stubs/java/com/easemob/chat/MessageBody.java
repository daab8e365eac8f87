/*
 * Stand-in for Easemob 2.x's MessageBody (the Easemob SDK is not served; see EMChatManager): the
 * content of a message, kept in the message's JSON (see EMMessage).
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {
	/** @param local also the fields that only the phone keeps (a file's local path) */
	abstract void toJson(JSONObject json, boolean local) throws JSONException;

	static MessageBody fromJson(EMMessage.Type type, JSONObject json) {
		switch (type) {
		case TXT:
			return new TextMessageBody(json.optString("text"));
		case CMD:
			return new CmdMessageBody(json.optString("action"));
		case IMAGE:
			return new ImageMessageBody(json);
		default:
			return new VoiceMessageBody(json);
		}
	}
}
