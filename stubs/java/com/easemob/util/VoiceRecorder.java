/*
 * Stand-in for Easemob 2.x's VoiceRecorder (the Easemob SDK is not served).
 */
package com.easemob.util;

import android.content.Context;
import android.os.Handler;

public class VoiceRecorder {
	public VoiceRecorder(Handler handler) {
	}

	public String startRecording(String appKey, String toChatUsername, Context context) {
		return null;
	}

	public boolean isRecording() {
		return false;
	}

	public int stopRecoding() {
		return -1011;
	}

	public void discardRecording() {
	}

	public String getVoiceFilePath() {
		return null;
	}

	public String getVoiceFileName(String uid) {
		return uid + System.currentTimeMillis() + ".amr";
	}
}
