/*
 * Stand-in for Umeng's feedback SDK FeedbackAgent (not served; a feedback service is not rebuilt):
 * there are no replies to sync and no Umeng feedback screen to open, so both calls only log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	/** 同步反馈回复 */
	public void sync() {
		Log.i(TAG, "sync: no feedback service");
	}

	/** 打开反馈界面 */
	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity: no feedback service");
	}
}
