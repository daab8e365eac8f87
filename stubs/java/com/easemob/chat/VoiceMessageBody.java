/*
 * Stand-in for Easemob 2.x's VoiceMessageBody (the Easemob SDK is not served; see EMChatManager).
 */
package com.easemob.chat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	/** @param length 秒 */
	public VoiceMessageBody(File file, int length) {
		super(file);
		this.length = length;
	}

	VoiceMessageBody(JSONObject json) {
		super(json);
		length = json.optInt("length");
	}

	/** 秒 */
	public int getLength() {
		return length;
	}

	@Override
	void toJson(JSONObject json, boolean local) throws JSONException {
		super.toJson(json, local);
		json.put("length", length);
	}
}
