/*
 * Stand-in for Easemob 2.x's ImageMessageBody (the Easemob SDK is not served; see EMChatManager).
 */
package com.easemob.chat;

import java.io.File;

import org.json.JSONObject;

public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File file) {
		super(file);
	}

	ImageMessageBody(JSONObject json) {
		super(json);
	}
}
