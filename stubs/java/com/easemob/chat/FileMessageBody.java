/*
 * Stand-in for Easemob 2.x's FileMessageBody (the Easemob SDK is not served; see EMChatManager): a
 * body whose content is a file, kept on the phone at the local path and on the chat server at the
 * remote URL.
 */
package com.easemob.chat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	String fileName;

	FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		fileName = file.getName();
	}

	FileMessageBody(JSONObject json) {
		localUrl = json.optString("localUrl", null);
		remoteUrl = json.optString("url", null);
		fileName = json.optString("name");
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	@Override
	void toJson(JSONObject json, boolean local) throws JSONException {
		json.put("url", remoteUrl).put("name", fileName);
		if (local)
			json.put("localUrl", localUrl);
	}
}
