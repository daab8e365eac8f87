/*
 * Stand-in for Easemob 2.x's MessageBody (the Easemob SDK is not served; see EMChatManager): the
 * content of a message, written to and read from the message's JSON as "body".
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {
	/** @param local also the fields that only the phone keeps (a file's local path) */
	abstract JSONObject toJson(boolean local) throws JSONException;

	static MessageBody fromJson(EMMessage.Type type, JSONObject json) {
		switch (type) {
		case TXT:
			return new TextMessageBody(json.optString("msg"));
		case CMD:
			return new CmdMessageBody(json.optString("action"));
		case IMAGE:
			return new ImageMessageBody(json);
		default:
			return new VoiceMessageBody(json);
		}
	}
}
