/*
 * Stand-in for Umeng's feedback SDK FeedbackAgent (not served; a feedback service is not rebuilt).
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
